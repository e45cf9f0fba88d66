/*
 * Tests the logistics inquiry screen with Robolectric against the local HTTP server whose records
 * sit in server.state. Each test signs in, then places and pays an order through OrderTestBase
 * helpers, and ships it when needed. It opens activities with start and polls the view state with
 * waitUntil. Navigation is checked by capturing the next started Intent and launching that Intent
 * by hand. Results from the company picker and the scanner are fed back with receiveResult. The
 * scan case builds a camera frame that holds a real QR code, so the scanner has actual image data
 * to decode.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.express.SelectExpressActivity;
import com.dalvifen.cxh.cxh.zxing.view.MipcaActivityCapture;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogisticsInquiryActivityTest extends OrderTestBase {

    /**
     * The view is cast to TextView, so an id naming another view type throws ClassCastException,
     * and an id that is not found throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 等物流列表出来或提示出现 */
    private void waitAnswer(final LogisticsInquiryActivity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the spinner is gone and either the list is visible with an
                // adapter set or the empty-notice wrapper shows. Requiring a non-null adapter
                // keeps a visible but unbound list from counting as an answer.
                return a.findViewById(R.id.loadingWrap).getVisibility() == View.GONE
                        && (a.findViewById(R.id.logisticsList).getVisibility() == View.VISIBLE
                        && ((ListView) a.findViewById(R.id.logisticsList)).getAdapter() != null
                        || a.findViewById(R.id.noHadWrap).getVisibility() == View.VISIBLE);
            }
        });
    }

    @Test
    public void orderDetailsShowTheOrderAndLeadToItsLogistics() {
        signIn("13900000011");
        // The order is paid and shipped first so that it appears in the orderType "3" list and its
        // details carry a deliverTime.
        String id = placeOne(2, 2);
        payNotify(id);
        ship(id);
        JsonObject o = order(id);

        OrderActivity list = openList("3");
        click(list, "查看详情");
        Intent toDetails = nextStarted(list);
        assertEquals(OrderDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        final OrderDetailsActivity details = start(OrderDetailsActivity.class, toDetails);
        waitText(details, "待收货");
        View root = details.getWindow().getDecorView();
        // The expected values are read back from the order record in server.state where they are
        // generated, so the assertions do not hard-code an order number or a time.
        assertEquals("订单号：" + o.get("orderSN").getAsString(), text(root, R.id.orderNumber));
        assertEquals("张三", text(root, R.id.consigneeNameWrap));
        assertEquals("13900000000", text(root, R.id.tellWrap));
        assertEquals("广西壮族自治区玉林市容县城关镇1号", text(root, R.id.detailedAddress));
        assertEquals("实付款：￥39.8", text(root, R.id.priceCount));
        assertEquals("运费：￥0.00", text(root, R.id.freightAmount));
        assertEquals(o.get("deliverTime").getAsString(), text(root, R.id.orderSendTime));
        // The order has been shipped but not received, so the finish-time row must stay hidden.
        assertEquals(View.GONE, details.findViewById(R.id.orderFinishTimeWrap).getVisibility());
        assertTrue(texts(root).contains("广西百香果"));
        assertTrue(texts(root).contains("x2"));

        details.findViewById(R.id.logisticsInquiryWrap).performClick();
        Intent toLogistics = nextStarted(details);
        // The details page hands over only the orderInfoId, and the logistics screen loads the
        // tracking from that id.
        assertEquals(id, toLogistics.getStringExtra("orderInfoId"));
        LogisticsInquiryActivity logistics = start(LogisticsInquiryActivity.class, toLogistics);
        waitAnswer(logistics);
        // setWrap stays hidden when the screen is opened for one known order.
        assertEquals(View.GONE, logistics.findViewById(R.id.setWrap).getVisibility());
        assertTrue(texts(logistics.getWindow().getDecorView()).contains("商家已发货，等待快递员揽收"));
    }

    @Test
    public void unshippedOrderSaysSo() {
        signIn("13900000012");
        // The order is paid but not shipped, so the lookup has no tracking and lipsText shows the
        // not-shipped notice.
        String id = placeOne(2, 1);
        payNotify(id);
        Intent i = new Intent();
        i.putExtra("orderInfoId", id);
        LogisticsInquiryActivity logistics = start(LogisticsInquiryActivity.class, i);
        waitAnswer(logistics);
        assertEquals("订单还未发货", text(logistics.getWindow().getDecorView(), R.id.lipsText));
    }

    @Test
    public void byNumberWithChosenCompanyOrScannedNumber() {
        signIn("13900000013");
        String id = placeOne(2, 1);
        payNotify(id);
        JsonObject shipped = ship(id);
        String no = shipped.get("expressNo").getAsString();

        // A null Intent means there is no orderInfoId, so the user has to type the tracking
        // number.
        LogisticsInquiryActivity logistics = start(LogisticsInquiryActivity.class, null);
        TextView input = (TextView) logistics.findViewById(R.id.searchInputWrap);
        // The checks run in this order: an empty number fails the format check first, and a valid
        // number without a company then asks for a company.
        logistics.findViewById(R.id.searchSubmit).performClick();
        waitToast("单号格式不正确，请确认后再查询");
        input.setText(no);
        logistics.findViewById(R.id.searchSubmit).performClick();
        waitToast("请先选择快递公司");

        // 选快递公司：公司列表来自 wl/wlQueryExpresscode
        final LogisticsInquiryActivity wait = logistics;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The private expressList field is read by reflection. The picker is opened only
                // after the company list from the server has arrived.
                return ReflectionHelpers.getField(wait, "expressList") != null;
            }
        });
        logistics.findViewById(R.id.expressWrap).performClick();
        Intent toSelect = nextStarted(logistics);
        assertEquals(SelectExpressActivity.class.getName(), toSelect.getComponent().getClassName());
        SelectExpressActivity select = start(SelectExpressActivity.class, toSelect);
        ListView companies = (ListView) select.findViewById(R.id.expressList);
        // This picks row 0. The asserts expect that row to be 顺丰速运 and the picker to finish with
        // result code 200.
        companies.performItemClick(null, 0, 0);
        assertEquals(200, shadowOf(select).getResultCode());
        // The two activities were started separately, so the picker's result Intent is delivered
        // to the logistics screen by hand, paired with the Intent that started the picker.
        shadowOf(logistics).receiveResult(toSelect, 200, shadowOf(select).getResultIntent());
        assertEquals("顺丰速运", text(logistics.getWindow().getDecorView(), R.id.expressWrap));
        logistics.findViewById(R.id.searchSubmit).performClick();
        waitAnswer(logistics);
        assertTrue(texts(logistics.getWindow().getDecorView()).contains("顺丰速运快递员已揽收"));

        // 单号不存在
        input.setText("SF000");
        logistics.findViewById(R.id.searchSubmit).performClick();
        waitText(logistics, "您查询的单号不存在或者暂无动向");

        // 扫码得到单号：相机预览帧中是单号的二维码
        logistics.findViewById(R.id.scanWrap).performClick();
        Intent toScan = nextStarted(logistics);
        assertEquals(MipcaActivityCapture.class.getName(), toScan.getComponent().getClassName());
        // The logist extra tells the scanner it was opened for a tracking number. The scanner
        // answers with result code 300 and the decoded text.
        assertEquals("logist", toScan.getStringExtra("logist"));
        // Camera permission is granted before start because the capture screen has its camera open
        // once started; the camera field is read right after start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivityCapture scan = start(MipcaActivityCapture.class, toScan);
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview frame is sized to the camera's own preview size. Decoding it finishes the
        // scanner, which the next assert checks.
        shadowOf(camera).invokePreviewCallback(frame(no, size.width, size.height));
        assertTrue(scan.isFinishing());
        assertEquals(300, shadowOf(scan).getResultCode());
        shadowOf(logistics).receiveResult(toScan, 300, shadowOf(scan).getResultIntent());
        assertEquals(no, input.getText().toString());
    }

    /** 含二维码的 NV21 预览帧（亮度平面黑白，色度取中值） */
    private static byte[] frame(String text, int width, int height) {
        try {
            // The QR code is square and must fit inside the frame, so its side is the shorter
            // dimension. For example, 640x480 gives a side of 480.
            int side = Math.min(width, height);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // NV21 holds a full luma plane of width*height bytes followed by the interleaved
            // chroma, which is half as many bytes again. For 640x480 that is 307200 + 153600 =
            // 460800 bytes.
            byte[] nv21 = new byte[width * height * 3 / 2];
            // Every byte is filled first, and the loop below then overwrites the first
            // width*height luma bytes. Only the chroma part keeps this value.
            Arrays.fill(nv21, (byte) 128);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Dark modules become luma 0. Everything else becomes 255, including the strip
                    // to the right of or below the square code when the frame is not square.
                    nv21[y * width + x] = x < side && y < side && m.get(x, y) ? 0 : (byte) 255;
                }
            }
            return nv21;
        } catch (Exception e) {
            // The WriterException from encode is wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
