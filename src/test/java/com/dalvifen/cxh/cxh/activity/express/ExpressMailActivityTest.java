/*
 * Exercises the express-mail request screen against the test server. A signed-in member taps
 * submit and the test waits for the number panel to appear, then checks the shown number and state
 * against the row the server stored for that member. It also decodes the stored QR image to
 * confirm it encodes that same number. It then opens the my-numbers list and expects exactly one
 * row, with its QR control visible. A second test removes the member's server record before
 * submitting to reach the failure toast, and opens details for an id with no record.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ExpressMailActivityTest extends AppTestBase {

    /** 读出二维码图片里的文字 */
    private String decodeQr(byte[] png) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        // Offset 0 with a scan size equal to the width packs the ARGB pixels row after row, the
        // width-by-height layout RGBLuminanceSource expects.
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        // QRCodeReader.decode throws when it finds no code, so an unreadable image fails the test
        // instead of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
    }

    @Test
    public void newNumberWithQrShowsInMyNumbers() throws Exception {
        signIn("13900000135");
        final ExpressMailActivity a = start(ExpressMailActivity.class, null);
        a.findViewById(R.id.submitWrap).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.numberInfoWrap).getVisibility() == View.VISIBLE;
            }
        });
        // The member's express-mail row on the server drives the checks below; get(0) relies on
        // the submit having created a row for this member.
        JsonObject row = server.state.where("expressmails", "memberId", "" + Contains.member.getMemberId()).get(0);
        String sn = row.get("expressmailSN").getAsString();
        assertEquals("单号：" + sn, ((TextView) a.findViewById(R.id.numberWrap)).getText().toString());
        assertEquals("状态：待录入", ((TextView) a.findViewById(R.id.numberStateWrap)).getText().toString());
        // The row's qrcode value is the key into the stored files, and the decoded text must equal
        // the number itself.
        assertEquals(sn, decodeQr(server.state.files.get(row.get("qrcode").getAsString())));

        final MyNumberActivity my = start(MyNumberActivity.class, null);
        waitText(my, sn);
        ListView lv = ((PullToRefreshListView) my.findViewById(R.id.numberListFa)).getRefreshableView();
        assertEquals(1, lv.getAdapter().getCount());
        assertNotNull(lv.getChildAt(0).findViewById(R.id.QRCodeWrap));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.QRCodeWrap).getVisibility());
    }

    @Test
    public void failedNumberAndMissingDetails() {
        signIn("13900000136");
        // 会员在服务器上已不存在：拿不到单号
        server.state.table("members").remove(server.state.find("members", "memberId", "" + Contains.member.getMemberId()));
        ExpressMailActivity a = start(ExpressMailActivity.class, null);
        a.findViewById(R.id.submitWrap).performClick();
        waitToast("获取单号失败，请稍后再试");
        // The number panel stays hidden because no number was issued.
        assertEquals(View.GONE, a.findViewById(R.id.numberInfoWrap).getVisibility());

        // 已删除的单号的详情
        NumberDetailsActivity d = start(NumberDetailsActivity.class, new Intent().putExtra("expressmailId", "999999"));
        waitToast("该单号不存在或已被删除");
    }
}
