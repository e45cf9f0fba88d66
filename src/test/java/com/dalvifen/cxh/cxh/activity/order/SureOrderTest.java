/*
 * Drives the confirm-order screen against the test server's in-memory tables. Each test seeds an
 * address and cart lines, opens SureOrderActivity, waits for its total, then taps submit to reach
 * the payment popup. Results are read back from server.state rows filtered by the signed-in
 * member's id. The tests cover a payment made entirely from balance, Alipay and WeChat leaving
 * orders unpaid, and server-side refusals for delivery area, stock and balance. One test grows the
 * cart while the freight reply is in flight.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartTest;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 确认订单：地址、商品、运费、留言、支付弹窗（余额抵扣），余额付清或微信/支付宝未付款 */
@Config(qualifiers = "w360dp-h1600dp")
public class SureOrderTest extends AppTestBase {

    private String memberId() {
        // Concatenating with the empty string gives the member id in String form, which is the
        // form passed to the server.state lookups here.
        return "" + Contains.member.getMemberId();
    }

    private List<JsonObject> orders() {
        // Reads the signed-in member's orders from the server on each call, so assertions always
        // see the latest rows rather than a cached list.
        return server.state.where("orders", "addMemberId", memberId());
    }

    private SureOrderActivity open(String total) {
        // Blocks until the bottom bar shows the expected amount, so later taps act on a page whose
        // total has loaded. For example, "78.60" waits for 实付款：￥78.60.
        SureOrderActivity order = start(SureOrderActivity.class, null);
        waitText(order, "实付款：￥" + total);
        return order;
    }

    /** 点“提交订单”，返回支付弹窗的内容 */
    private View payPopup(SureOrderActivity order) {
        order.findViewById(R.id.paySubmit).performClick();
        return latestPopup();
    }

    private View latestPopup() {
        // Returns whichever popup was shown last in the whole application, so read it right after
        // the tap that opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent waitStarted(final android.app.Activity a) {
        // The one-element array lets the anonymous Callable pass the started intent out, because
        // it can only capture final locals; polling continues until the activity has started
        // another one.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted(a);
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** 运费算好之后、购物车应答之前，另一台设备往购物车加了另一家店的商品 */
    @Test
    public void freightListShorterThanTheCart() throws Exception {
        signIn("13900000025");
        AddressTest.address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);
        CartTest.line(server.state, 1, 2, 1);                          // 容县农家店：25.60，包邮
        // Reads the server's private route map by reflection to get the original freight handler.
        // The wrapper below delegates to it, and the test restores it afterwards.
        Field f = standin.StandInServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        final Map<String, standin.StandInServer.Api> routes = (Map<String, standin.StandInServer.Api>) f.get(server);
        final standin.StandInServer.Api freight = routes.get("addOrder/queryFreight");
        // The wrapper answers freight first and only then adds a second store's line. The cart the
        // page reads afterwards therefore holds one more store than the freight list.
        server.route("addOrder/queryFreight", new standin.StandInServer.Api() {
            @Override
            public Object handle(standin.Req req) throws Exception {
                Object out = freight.handle(req);
                CartTest.line(server.state, 13, 1, 1);                 // 南宁鲜果铺：45.00
                return out;
            }
        });
        try {
            // 70.60 is 25.60 + 45.00 with no freight for the added store, whereas 78.60 in the
            // next test includes its 8 yuan freight.
            open("70.60");
        } finally {
            // Restored in finally so the wrapper stops adding lines even if the wait above fails.
            server.route("addOrder/queryFreight", freight);
        }
        // A second screen is set up and destroyed while its requests are still unanswered; the
        // test only needs nothing to fail when those replies arrive late.
        beforeReply(new Runnable() {
            @Override
            public void run() {
                destroy(Robolectric.buildActivity(SureOrderActivity.class).setup());
            }
        });
    }

    @Test
    public void paidFromBalanceOrderIsPlacedAndPaid() {
        signIn("13900000021");
        JsonObject member = server.state.find("members", "memberId", memberId());
        member.addProperty("memberBalance", 100.0);
        AddressTest.address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);
        CartTest.line(server.state, 1, 2, 1);                          // 容县农家店：25.60，包邮
        CartTest.line(server.state, 2, 1, 1).addProperty("checkOrCance", 2); // 未选中，留在购物车
        CartTest.line(server.state, 13, 1, 1);                         // 南宁鲜果铺：45.00，未满99元，运费8
        // The badge starts at 4, the quantities of the three seeded lines (2 + 1 + 1). The later
        // check of 1 shows that only the lines placed in the order were subtracted.
        Contains.cartNum = 4;

        // 78.60 = 25.60 + 45.00 + 8 freight for the second store; the unselected line is not
        // counted.
        SureOrderActivity order = open("78.60");
        String t = texts(order.getWindow().getDecorView());
        for (String s : new String[]{"张三", "广西壮族自治区玉林市容县人民路1号", "容县沙田柚", "桂花米酒", "运费：0.0元", "运费：8.0元", "￥78.60"}) {
            assertTrue(s, t.contains(s));
        }
        assertTrue(!t.contains("广西百香果"));
        ((EditText) order.findViewById(R.id.remarksWrap)).setText("周末送货");

        View pop = payPopup(order);
        // With 100.0 available, the balance covers the whole 78.60, so ticking it brings the
        // amount due to ￥0.00.
        assertEquals("￥78.60", text(pop, R.id.payMoneyWrap));
        assertEquals("可抵用余额为100.0元，是否使用？", text(pop, R.id.blanceLipsView));
        pop.findViewById(R.id.selectImg).performClick();
        assertEquals("￥0.00", text(pop, R.id.payMoneyWrap));
        // A payment channel is still tapped to submit; with nothing left to pay, the flow goes
        // straight to the order list with orderType 2 instead of opening WeChat.
        pop.findViewById(R.id.wxPayWrap).performClick();

        Intent next = waitStarted(order);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("orderType"));
        // Two orders, one per store, each paid (status 2) and carrying the remark typed earlier.
        assertEquals(2, orders().size());
        for (JsonObject o : orders()) {
            assertEquals(2, o.get("orderStatu").getAsInt());
            assertEquals("周末送货", o.get("payMessage").getAsString());
        }
        // 100.0 − 78.60 leaves 21.4.
        assertEquals(21.4, member.get("memberBalance").getAsDouble(), 0.001);
        List<JsonObject> cart = server.state.where("cartLines", "memberId", memberId());
        // Only the unselected line, goods 2, stays in the cart.
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).get("goodsbasicInfoId").getAsInt());
        assertEquals(1, Contains.cartNum); // 角标只剩留在购物车的那件
        // Stock of goods 1 falls by the 2 ordered: 200 − 2 = 198, with 200 being the value the
        // area test restores.
        assertEquals(198, server.state.find("goods", "goodsbasicInfoId", "1").get("stock").getAsInt());
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        signIn("13900000022");
        AddressTest.address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);
        CartTest.line(server.state, 1, 1, 1);
        // 12.80 is one unit of goods 1, the same unit price behind 25.60 for two.
        SureOrderActivity order = open("12.80");
        View pop = payPopup(order);
        // This member has no balance seeded, and the balance row is hidden.
        assertEquals(View.GONE, pop.findViewById(R.id.blanceLipsWrap).getVisibility());
        pop.findViewById(R.id.zfbPayWrap).performClick();
        // The Alipay payment does not complete here, so a failure toast appears, yet the order is
        // still placed and the cart emptied.
        waitToast("支付失败");
        Intent next = waitStarted(order);
        // orderType 1 opens the list of unpaid orders, against 2 for the paid case above.
        assertEquals("1", next.getStringExtra("orderType"));
        assertEquals(1, orders().size());
        JsonObject o = orders().get(0);
        assertEquals(1, o.get("orderStatu").getAsInt());
        assertTrue(server.state.where("cartLines", "memberId", memberId()).isEmpty());
        // Starting the list with the same intent shows the new order number marked as awaiting
        // payment.
        OrderActivity list = start(OrderActivity.class, next);
        waitText(list, "订单号：" + o.get("orderSN").getAsString());
        assertTrue(texts(list.getWindow().getDecorView()).contains("待付款"));

        CartTest.line(server.state, 13, 1, 1);   // 45.00 + 运费 8
        order = open("53.00");
        payPopup(order).findViewById(R.id.wxPayWrap).performClick();
        Intent wx = waitStarted(order);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Starting WXPayEntryActivity with the intent the page launched plays the WeChat callback,
        // which reports a cancel and then opens the unpaid list.
        WXPayEntryActivity callback = start(WXPayEntryActivity.class, wx);
        waitToast("你取消了支付");
        next = nextStarted(callback);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("orderType"));
        assertEquals(2, orders().size());
        // The second order stores 53.0, freight included, and stays unpaid.
        assertEquals(53.0, orders().get(1).get("orderPrice").getAsDouble(), 0.001);
        assertEquals(1, orders().get(1).get("orderStatu").getAsInt());
    }

    @Test
    public void areaStockAndBalanceRulesStopTheOrder() {
        signIn("13900000023");
        JsonObject member = server.state.find("members", "memberId", memberId());
        AddressTest.address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);

        // 仅限南宁市配送的商品
        JsonObject l = CartTest.line(server.state, 4, 1, 1);
        // The area check happens at submit time, so the page still loads and shows a total.
        SureOrderActivity order = open("11.50");
        View pop = payPopup(order);
        // Instead of payment choices, the submit tap opens a notice popup naming the goods and the
        // city it is limited to; confirming it closes the screen.
        assertEquals("商品[有机小白菜]仅限南宁市内配送，请重新编辑购物车后下单！", text(pop, R.id.lipTextWrap));
        pop.findViewById(R.id.yesWrap).performClick();
        assertTrue(order.isFinishing());
        // Removed so the next section starts without the restricted line.
        server.state.table("cartLines").remove(l);

        // 打开页面后库存不够了
        CartTest.line(server.state, 1, 5, 1);
        // 64.00 = 5 × 12.80, with no freight.
        order = open("64.00");
        // Stock is cut to 2 only after the page has loaded, so the refusal must come from the
        // server when the order is submitted.
        server.state.find("goods", "goodsbasicInfoId", "1").addProperty("stock", 2);
        payPopup(order).findViewById(R.id.wxPayWrap).performClick();
        final SureOrderActivity stock = order;
        // The stock notice arrives asynchronously after the submit request, so poll for its text.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(latestPopup()).contains("订单中商品[容县沙田柚]库存不足，你可以将它先从购物车中移除再下单！");
            }
        });
        // Dismissing the stock notice also closes the screen.
        latestPopup().findViewById(R.id.noWrap).performClick();
        assertTrue(stock.isFinishing());
        // Restores the stock so the balance section is not stopped by it.
        server.state.find("goods", "goodsbasicInfoId", "1").addProperty("stock", 200);

        // 打开页面后余额被用光
        member.addProperty("memberBalance", 10.0);
        // The balance is 10.0 while the page loads and 0.0 by the time the order is submitted.
        order = open("64.00");
        member.addProperty("memberBalance", 0.0);
        pop = payPopup(order);
        pop.findViewById(R.id.selectImg).performClick();
        // The popup still uses the 10.0 read at load: 64 − 10 = 54.0. This amount is printed
        // without two decimals, unlike ￥0.00 above.
        assertEquals("￥54.0", text(pop, R.id.payMoneyWrap));
        pop.findViewById(R.id.zfbPayWrap).performClick();
        // The server rejects the stale balance, so no order exists and the 5-unit line stays in
        // the cart.
        waitToast("可抵扣余额不足，请重新选择支付方式！");
        assertTrue(orders().isEmpty());
        assertEquals(1, server.state.where("cartLines", "memberId", memberId()).size());
    }
}
