/*
 * Drives the my-numbers screen, which has a tab for numbers the member requested and a tab for
 * parcels stored for pickup. Setup talks to the test server over HTTP through standin, on the
 * app's own paths and on the standin/ paths that act for the courier side, while server.state is
 * read directly to check what changed. Helpers wait for loading to end or for an exact adapter
 * count, then idle briefly so rows are laid out before being read. Tests cover paging with one
 * reused adapter, the QR popup, details, logistics, deletion, signing with a fee paid through
 * Alipay or WeChat, and replies that arrive after the screen changed.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.order.LogisticsInquiryActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.dalvifen.cxh.cxh.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyNumberActivityTest extends AppTestBase {

    /** 调用替身服务器的路径（含快递员一方的 standin/ 路径） */
    static JsonObject standin(String path, String... kv) {
        try {
            StringBuilder q = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                // The first pair opens the query with "?" and each later pair joins with "&".
                q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + path + q).openConnection();
            // HttpURLConnection.getInputStream throws for an error status, which ends up wrapped
            // below like any parse or I/O error.
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            // Rethrown unchecked so the test methods and helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static String addNumber(String memberId) {
        // Uses the app's own add path and returns the new record's id as a string; tests call it
        // before opening or reloading a list so the load sees the number.
        return standin("express/addExpressmail", "memberId", memberId).get("expressmailId").getAsString();
    }

    private String me() {
        return "" + Contains.member.getMemberId();
    }

    private String storeParcel(String no, String money) {
        // Stores a parcel for the signed-in member with a fixed express company; money is the
        // extra fee as text, and "0" gives a parcel that signs without payment. Returns the new
        // storage id from the nested expressmailStorage object.
        return standin("standin/storeParcel", "memberId", me(), "expressName", "顺丰速运", "expressNumber", no, "money", money)
                .getAsJsonObject("expressmailStorage").get("expressmailStorageId").getAsString();
    }

    private JsonObject parcel(String id) {
        // Reads the parcel record straight from server state so tests can check its status after
        // UI actions.
        return server.state.find("expressmailStorages", "expressmailStorageId", id);
    }

    private MyNumberActivity open() {
        final MyNumberActivity a = start(MyNumberActivity.class, null);
        waitLoaded(a);
        return a;
    }

    private void waitLoaded(final MyNumberActivity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading is over once the loading view is gone.
                return a.findViewById(R.id.loadingWrap).getVisibility() == View.GONE;
            }
        });
        // The short idle lets queued UI work run so rows exist before assertions read them.
        idleFor(100);
    }

    private ListView list(MyNumberActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.numberListFa)).getRefreshableView();
    }

    private void waitCount(final MyNumberActivity a, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter ad = list(a).getAdapter();
                // The adapter can be null before the first answer, so that case counts as not yet
                // matching.
                return ad != null && ad.getCount() == n;
            }
        });
        idleFor(100);
    }

    /** 列表中第 pos 行（须在屏上） */
    private View row(MyNumberActivity a, int pos) {
        idleFor(100);
        ListView lv = list(a);
        // getChildAt takes an on-screen index, so the adapter position is shifted by the first
        // visible position; a row scrolled off screen gives null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private String rowText(MyNumberActivity a, int pos, int id) {
        return ((TextView) row(a, pos).findViewById(id)).getText().toString();
    }

    /** 滑到底，再用手指往上拉 */
    private void pullUp(MyNumberActivity a) {
        ListView lv = list(a);
        // Selecting the last item puts the list at its bottom so the upward drag counts as a
        // pull-up rather than a scroll.
        lv.setSelection(lv.getCount() - 1);
        idleFor(100);
        View fa = a.findViewById(R.id.numberListFa);
        long t = SystemClock.uptimeMillis();
        // The finger starts 20 px above the container's bottom edge and then moves up by 60, 400
        // and 800 px, a long upward drag.
        float x = 20, y = fa.getHeight() - 20;
        float[] ys = {y, y - 60, y - 400, y - 800};
        for (int i = 0; i < ys.length; i++) {
            // Only the first event is a down; all share down time t and are spaced 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            fa.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, ys[i], 0));
        }
        // The up lands at the last move's position 50 ms after the down, ending the gesture there.
        fa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    private PopupWindow popup() {
        // Robolectric's application shadow returns the most recently shown popup, so each popup
        // call acts on whatever opened last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void clickInPopup(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    @Test
    public void myNumbersPageQrDeleteDetailsAndLogistics() {
        signIn("13900000131");
        // Twelve pending numbers plus one more, which the courier side then enters; thirteen in
        // all need two pages.
        for (int i = 0; i < 12; i++) addNumber(me());
        String entered = addNumber(me());
        JsonObject e = standin("standin/enterExpressmail", "expressmailId", entered, "expressNumber", "SF1234567");
        assertEquals("success", e.get("success").getAsString());
        String sn = e.getAsJsonObject("expressmail").get("expressmailSN").getAsString();

        MyNumberActivity a = open();
        // The first page holds ten, and the entered number shows at row 0.
        waitCount(a, 10);
        // Kept so the later assertSame can prove paging appends to the same adapter instead of
        // replacing it.
        final ListAdapter firstAdapter = list(a).getAdapter();
        assertEquals(sn, rowText(a, 0, R.id.numberWrap));
        assertEquals("状态：已录入", rowText(a, 0, R.id.numberStateWrap));
        // The entered number hides its QR control while the pending one in row 1 keeps it, which
        // the popup step below uses.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.QRCodeWrap).getVisibility());
        assertEquals("状态：待录入", rowText(a, 1, R.id.numberStateWrap));

        // 翻页：13 个单号分两页，同一个适配器
        pullUp(a);
        waitCount(a, 13);
        assertSame(firstAdapter, list(a).getAdapter());
        // With all thirteen loaded, another pull finds nothing new and shows the no-more toast.
        pullUp(a);
        waitToast("已经木有更多的单号了呢");

        // Back to the top so rows 0 and 1 are on screen for row().
        list(a).setSelection(0);
        // 二维码弹窗，确定关闭
        row(a, 1).findViewById(R.id.QRCodeWrap).performClick();
        assertTrue(popup().isShowing());
        clickInPopup(R.id.yesWrap);
        assertFalse(popup().isShowing());

        // 详情
        row(a, 0).findViewById(R.id.numberDetailsWrap).performClick();
        // nextStarted gives the intent the row asked to start; the test then starts that screen
        // itself with the same intent.
        Intent details = nextStarted(a);
        assertEquals(entered, details.getStringExtra("expressmailId"));
        NumberDetailsActivity d = start(NumberDetailsActivity.class, details);
        waitText(d, "快递编号：SF1234567");
        assertTrue(texts(d.getWindow().getDecorView()).contains("状态：已录入"));

        // 已录入的单号查物流
        row(a, 0).findViewById(R.id.logisticsWrap).performClick();
        Intent logistics = nextStarted(a);
        assertEquals(LogisticsInquiryActivity.class.getName(), logistics.getComponent().getClassName());
        LogisticsInquiryActivity l = start(LogisticsInquiryActivity.class, logistics);
        waitText(l, "快递员已录入，快递单号SF1234567，等待发出");

        // 删除第二行的待录入单号
        String secondSn = rowText(a, 1, R.id.numberWrap);
        row(a, 1).findViewById(R.id.deleteWrap).performClick();
        waitCount(a, 12);
        assertNull(server.state.find("expressmails", "expressmailSN", secondSn));
        assertFalse(texts(a.getWindow().getDecorView()).contains(secondSn));
    }

    @Test
    public void parcelsSignAndTheFeeIsPaidFirst() {
        signIn("13900000132");
        // One parcel with a fee of 5 and one without.
        String fee = storeParcel("SF0000001", "5");
        String plain = storeParcel("YT0000002", "0");
        MyNumberActivity a = open();
        // The sjdhWrap control switches to the parcel tab, where the parcel stored last shows at
        // row 0.
        a.findViewById(R.id.sjdhWrap).performClick();
        waitCount(a, 2);
        assertEquals("YT0000002", rowText(a, 0, R.id.numberWrap));
        assertEquals("状态：已入库", rowText(a, 1, R.id.numberStateWrap));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.logisticsWrap).getVisibility()); // 取件没有物流可查

        // 第二行有附加费：支付宝回应未支付
        row(a, 1).findViewById(R.id.qsWrap).performClick();
        assertEquals("该快递的附加金额为5￥，您确定要签收么？",
                ((TextView) popup().getContentView().findViewById(R.id.lipTextWrap)).getText().toString());
        clickInPopup(R.id.yesWrap);
        // Confirming the fee prompt replaces the popup with the payment choice showing the fee.
        assertEquals("￥5", ((TextView) popup().getContentView().findViewById(R.id.payMoneyWrap)).getText().toString());
        clickInPopup(R.id.zfbPayWrap);
        waitToast("支付失败");
        // A failed payment leaves the fee parcel's status value at 1.
        assertEquals(1, parcel(fee).get("expressmailStatu").getAsInt());

        // 微信：回调界面回应取消
        row(a, 1).findViewById(R.id.qsWrap).performClick();
        clickInPopup(R.id.yesWrap);
        clickInPopup(R.id.wxPayWrap);
        // Final copies let the anonymous Callable reach the activity and hand back the intent.
        final MyNumberActivity host = a;
        final Intent[] wx = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-read on each poll because the WeChat choice may not have started the callback
                // screen yet.
                wx[0] = nextStarted(host);
                return wx[0] != null;
            }
        });
        assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
        // The callback screen started with that intent shows the cancel toast and finishes, and
        // the parcel's status again stays 1.
        WXPayEntryActivity pay = start(WXPayEntryActivity.class, wx[0]);
        waitToast("你取消了支付");
        assertTrue(pay.isFinishing());
        assertEquals(1, parcel(fee).get("expressmailStatu").getAsInt());

        // 无附加费的直接签收，列表重新加载
        row(a, 0).findViewById(R.id.qsWrap).performClick();
        assertEquals("您确定要签收该快递嘛？",
                ((TextView) popup().getContentView().findViewById(R.id.lipTextWrap)).getText().toString());
        clickInPopup(R.id.yesWrap);
        // Signing the fee-free parcel reloads the list: it reads signed, its status value becomes
        // 5, and its sign control hides while the fee parcel's stays visible.
        waitText(a, "状态：已签收");
        assertEquals(5, parcel(plain).get("expressmailStatu").getAsInt());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.qsWrap).getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.qsWrap).getVisibility());

        // 支付宝回应已支付，支付平台通知付款：附加费付清，快件签收
        PayTask.setPayAnswer("9000");
        row(a, 1).findViewById(R.id.qsWrap).performClick();
        clickInPopup(R.id.yesWrap);
        clickInPopup(R.id.zfbPayWrap);
        waitToast("支付成功");
        // The payment notice uses the charge SN the server now holds for the fee parcel; a fresh
        // screen then shows that parcel as signed.
        assertEquals("success", standin("standin/payNotify", "sn", parcel(fee).get("chargeSN").getAsString()).get("success").getAsString());
        MyNumberActivity again = open();
        again.findViewById(R.id.sjdhWrap).performClick();
        waitCount(again, 2);
        assertEquals("状态：已签收", rowText(again, 1, R.id.numberStateWrap));
    }

    @Test
    public void parcelPagesKeepTheirAdapter() {
        signIn("13900000133");
        // Twelve fee-free parcels: ten on the first page, two on the second.
        for (int i = 0; i < 12; i++) storeParcel("JD00" + i, "0");
        MyNumberActivity a = open();
        a.findViewById(R.id.sjdhWrap).performClick();
        waitCount(a, 10);
        ListAdapter first = list(a).getAdapter();
        pullUp(a);
        waitCount(a, 12);
        assertSame(first, list(a).getAdapter());
        // After the second page the list keeps a scrolled position rather than jumping back to the
        // top.
        assertTrue(list(a).getFirstVisiblePosition() > 0);
        pullUp(a);
        waitToast("已经木有更多的单号了呢");
    }

    @Test
    public void emptyTabsRacesAndSignedOut() {
        // 未登录：列表和加载都隐藏
        MyNumberActivity out = start(MyNumberActivity.class, null);
        // Without a signed-in member neither the list nor the loading view is shown.
        assertEquals(View.GONE, out.findViewById(R.id.numberListFa).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.loadingWrap).getVisibility());

        signIn("13900000134");
        MyNumberActivity a = open();
        // A member with no numbers gets the empty view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noHadWrap).getVisibility());

        // 列表打开后快递员已录入：不能再删
        String id = addNumber(me());
        // The yjdhWrap control reloads the numbers tab, which picks up the number just added.
        a.findViewById(R.id.yjdhWrap).performClick();
        waitCount(a, 1);
        // The number is entered after the list loaded, so the row still offers delete, but the
        // server refuses it and the record remains.
        standin("standin/enterExpressmail", "expressmailId", id, "expressNumber", "ZT777");
        row(a, 0).findViewById(R.id.deleteWrap).performClick();
        waitToast("删除失败");
        assertNotNull(server.state.find("expressmails", "expressmailId", id));

        // 列表打开后快件已在别处签收
        String p = storeParcel("EMS0001", "0");
        final MyNumberActivity host = a;
        // Remembered so the wait below can tell when the parcel tab's adapter has replaced it.
        final ListAdapter numbers = list(a).getAdapter();
        a.findViewById(R.id.sjdhWrap).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(host).getAdapter() != null && list(host).getAdapter() != numbers;
            }
        });
        idleFor(100);
        // The parcel is signed on the member path outside the screen, so the later sign tap
        // reaches a parcel that is already signed.
        standin("wl/memberSignExpressmail", "memberId", me(), "expressmailStorageId", p);
        row(a, 0).findViewById(R.id.qsWrap).performClick();
        clickInPopup(R.id.yesWrap);
        waitToast("快件不存在或者已被签收");
    }

    @Test
    public void leftSwitchedOrFailingBeforeTheAnswer() {
        signIn("13900000135");
        for (int i = 0; i < 12; i++) addNumber(me());
        // 答案未到，界面已被销毁（如旋转）
        beforeReply(new Runnable() {
            public void run() {
                destroy(Robolectric.buildActivity(MyNumberActivity.class).setup());
            }
        });
        // 换了标签、答案未到就上拉；旧的单号行已清掉
        final MyNumberActivity a = open();
        waitCount(a, 10);
        // Switching to the parcel tab and pulling up before that tab's answer arrives must already
        // have cleared the old number rows, so the count is zero inside the runnable.
        beforeReply(new Runnable() {
            public void run() {
                a.findViewById(R.id.sjdhWrap).performClick();
                pullUp(a);
                assertEquals(0, list(a).getCount());
            }
        });
        // The pull on the empty parcel tab ends with the no-more toast.
        waitToast("已经木有更多的单号了呢");
        // 第二页没拿到：列表还在，再上拉要的还是第二页
        a.findViewById(R.id.yjdhWrap).performClick();
        waitCount(a, 10);
        // Failing the list path makes the second-page request fail; the no-network toast shows,
        // the list stays visible, and after clearing the failure the next pull asks for page two
        // again, giving 12.
        server.failing.add("express/queryAllExpressmail");
        pullUp(a);
        waitToast(a.getString(R.string.noNet));
        assertEquals(View.VISIBLE, a.findViewById(R.id.numberListFa).getVisibility());
        server.failing.clear();
        pullUp(a);
        waitCount(a, 12);
    }
}
