/*
 * Covers the order list screen, with its tab chosen by the orderType extra, along with the payment
 * popup, cancelling, confirming receipt, commenting, returns and the red packet shown after
 * payment. Each test builds state through OrderTestBase helpers that call the local server. It
 * then drives OrderActivity and related screens by clicking labelled buttons and reading the
 * latest popup window. Finally it checks both the UI text and the records in server.state. Several
 * tests change an order on the server after the list is open, so the stale rows meet the server's
 * refusals. Contains holds static session values, such as member, orderId and WX_PAY_TYPE, which
 * tests set directly and which carry across screens.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.goods.GoodsComActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderActivityTest extends OrderTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void oldRowDuringRefreshAndDestroyBeforeTheAnswer() {
        signIn("13900000041");
        placeOne(1, 1);
        final OrderActivity a = openList("1");
        final View fa = a.findViewById(R.id.orderListFa);
        // 下拉刷新，应答到来之前点旧的行
        beforeReply(new Runnable() {
            @Override
            public void run() {
                pullDown(fa);
                View pay = byText(a.getWindow().getDecorView(), "去付款");
                // The row may already be gone at that moment, and byText then returns null, so the
                // click is skipped.
                if (pay != null) pay.performClick();
            }
        });
        // After the refresh the row is clicked again, and the payment popup must open.
        click(a, "去付款");
        assertNotNull(popup().findViewById(R.id.wxPayWrap));
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // A separate instance is built, set up and destroyed at once. No assertion
                // follows, so the test checks that this path does not throw.
                destroy(Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("orderType", "1")).setup());
            }
        });
    }

    @Test
    public void memberTabRowsOpenPagedListsAndBadgesCountStates() {
        signIn("13900000001");
        // Six unpaid orders give a badge of 6. They also exceed the first page of 5 rows asserted
        // below, so scrolling loads the sixth.
        for (int i = 0; i < 6; i++) placeOne(1, 1);
        String paid = placeOne(2, 1);
        payNotify(paid);
        // With one paid order and one shipped order, badges 2 and 3 each show 1. Nothing is
        // received or returned, so badge 4 and the return badge stay hidden.
        String shipped = placeOne(5, 1);
        payNotify(shipped);
        ship(shipped);

        final MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.memberWrap).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badges are filled once the server answers. Waiting for badges 1 and 3 to
                // become visible is taken as a sign that the counts are in.
                return menu.findViewById(R.id.order_1_NumWrap).getVisibility() == View.VISIBLE
                        && menu.findViewById(R.id.order_3_NumWrap).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("6", text(menu.getWindow().getDecorView(), R.id.order_1_NumWrap));
        assertEquals("1", text(menu.getWindow().getDecorView(), R.id.order_2_NumWrap));
        assertEquals("1", text(menu.getWindow().getDecorView(), R.id.order_3_NumWrap));
        assertEquals(View.GONE, menu.findViewById(R.id.order_4_NumWrap).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.orderReturnNumView).getVisibility());

        menu.findViewById(R.id.order_1_wrap).performClick();
        Intent next = nextStarted(menu);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("orderType"));

        // The list is opened directly with the same extra rather than from the captured Intent.
        // openList waits for the first page.
        final OrderActivity list = openList("1");
        assertEquals("待付款订单", text(list.getWindow().getDecorView(), R.id.titleWrap));
        assertEquals(5, list.list.size());
        // 滑到底部加载下一页
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.orderListFa)).getRefreshableView();
        // Selecting the last row counts as reaching the bottom and makes the list request the next
        // page.
        lv.setSelection(lv.getCount() - 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.list.size() == 6;
            }
        });
        assertTrue(texts(list.getWindow().getDecorView()).contains("待付款"));
    }

    /** 订单列表等到余额也查到（支付弹窗用它） */
    private OrderActivity openListWithBalance(String orderType) {
        final OrderActivity a = openList(orderType);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reflection is used because the field is private. While it is null the balance
                // request has not been answered yet.
                return ReflectionHelpers.getField(a, "blanceVo") != null;
            }
        });
        return a;
    }

    private void waitGone(final OrderActivity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is used after an action removes the only row. The list counts as refreshed
                // once the empty-state wrapper shows.
                return a.findViewById(R.id.noHadWrap).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void payFromBalanceIsPaidWhileWechatAndAlipayAnswerUnpaid() {
        // Seeded member 1 starts with a balance of 100. The popup text and the remaining-balance
        // checks below depend on that figure.
        signInDemo();
        String a = placeOne(1, 1);
        String b = placeOne(1, 1);
        String c = placeOne(1, 1);

        // 余额抵扣全额：直接付清，转到待发货列表
        OrderActivity list = openListWithBalance("1");
        click(list, "去付款");
        View pay = popup();
        // The popup offers the whole balance of 100.0.
        assertEquals("可抵用余额为100.0元，是否使用？", text(pay, R.id.blanceLipsView));
        pay.findViewById(R.id.selectImg).performClick();
        // With the box ticked, the balance covers the full price and 0.00 remains to pay. Choosing
        // WeChat then settles the order from the balance alone.
        assertEquals("￥0.00", text(pay, R.id.payMoneyWrap));
        pay.findViewById(R.id.wxPayWrap).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test expects the first 去付款 row to be order c, the most recently placed, so c
                // is the order that reaches status 2.
                return order(c).get("orderStatu").getAsInt() == 2;
            }
        });
        final OrderActivity paid = list;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paid.isFinishing();
            }
        });
        Intent next = nextStarted(list);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // After a balance payment the list finishes and opens the pending-shipment tab, orderType
        // "2".
        assertEquals("2", next.getStringExtra("orderType"));
        // 100 minus 87.2 means that c cost 12.8 in total.
        assertEquals(87.2, balance(), 0.001);

        // 微信：用户取消，回到待付款列表
        list = openList("1");
        click(list, "去付款");
        popup().findViewById(R.id.wxPayWrap).performClick();
        final OrderActivity wx = list;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wx.isFinishing();
            }
        });
        // With no balance used, WeChat pay finishes the list and hands off to WXPayEntryActivity.
        // WX_PAY_TYPE is expected to be 1 at that point.
        Intent toWx = nextStarted(list);
        assertEquals(WXPayEntryActivity.class.getName(), toWx.getComponent().getClassName());
        assertEquals(1, Contains.WX_PAY_TYPE);
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, toWx);
        waitToast("你取消了支付");
        // After the cancel, the entry screen starts the unpaid list again.
        assertEquals("1", nextStarted(entry).getStringExtra("orderType"));

        // 支付宝：用户取消
        list = openList("1");
        click(list, "去付款");
        popup().findViewById(R.id.zfbPayWrap).performClick();
        waitToast("支付失败");
        // The cancelled Alipay attempt leaves both remaining orders unpaid (orderStatu 1) and the
        // balance unchanged.
        assertEquals(1, order(a).get("orderStatu").getAsInt());
        assertEquals(1, order(b).get("orderStatu").getAsInt());
        assertEquals(87.2, balance(), 0.001);

        // 余额不够全额：应付为差额
        server.state.find("members", "memberId", "1").addProperty("memberBalance", 30.1);
        order(a).addProperty("orderPrice", 94.8);
        order(b).addProperty("orderPrice", 94.8);
        list = openListWithBalance("1");
        click(list, "去付款");
        popup().findViewById(R.id.selectImg).performClick();
        // 94.8 − 30.1 = 64.7 is left to pay after the deduction.
        assertEquals("￥64.7", text(popup(), R.id.payMoneyWrap));
    }

    @Test
    public void cancelUnpaidOrderPutsGoodsBackInStock() {
        signIn("13900000002");
        // Placing three of goods 1 lowers its stock by 3. Cancelling must delete the order, so
        // order returns null, and must restore the stock to its original count.
        int stock = server.state.find("goods", "goodsbasicInfoId", "1").get("stock").getAsInt();
        String id = placeOne(1, 3);
        assertEquals(stock - 3, server.state.find("goods", "goodsbasicInfoId", "1").get("stock").getAsInt());

        OrderActivity list = openList("1");
        click(list, "取消订单");
        assertEquals("您确定要取消该订单嘛？", text(popup(), R.id.lipTextWrap));
        popup().findViewById(R.id.yesWrap).performClick();
        waitGone(list);
        assertNull(order(id));
        assertEquals(stock, server.state.find("goods", "goodsbasicInfoId", "1").get("stock").getAsInt());
    }

    @Test
    public void confirmReceiptMovesShippedOrderToComment() {
        signIn("13900000003");
        String id = placeOne(2, 1);
        payNotify(id);
        ship(id);

        OrderActivity list = openList("3");
        click(list, "确认收货");
        assertEquals("您确定已经收到这笔订单的商品？", text(popup(), R.id.lipTextWrap));
        popup().findViewById(R.id.yesWrap).performClick();
        waitGone(list);
        // Status 4 is the received state. Orders in this state are listed under orderType "4", as
        // the next test relies on.
        assertEquals(4, order(id).get("orderStatu").getAsInt());
    }

    @Test
    public void commentShowsInGoodsCommentsAndCompletesOrder() {
        signIn("13900000004");
        String id = placeOne(2, 1);
        payNotify(id);
        ship(id);
        // Receipt is confirmed directly on the server through the path the app uses, so the order
        // appears in the orderType "4" list.
        post("updateOrder/SHOrderForMember", "memberId", "" + Contains.member.getMemberId(), "orderInfoId", id);

        OrderActivity list = openList("4");
        click(list, "去评价");
        Intent toComment = nextStarted(list);
        assertEquals(id, toComment.getStringExtra("orderInfoId"));
        AddCommentActivity add = start(AddCommentActivity.class, toComment);
        // The checks run in this order: a rating is required before the content, and each failure
        // shows its own toast.
        add.findViewById(R.id.submitWrap).performClick();
        waitToast("要先选对订单的评分哟");
        add.findViewById(R.id.starWrap_4).performClick();
        add.findViewById(R.id.submitWrap).performClick();
        waitToast("你还木有填写评论内容呢");
        ((TextView) add.findViewById(R.id.add_content)).setText("百香果很新鲜");
        add.findViewById(R.id.submitWrap).performClick();
        final AddCommentActivity done = add;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.isFinishing();
            }
        });
        // The comment screen finishes with result code 1, and the server marks the order status 5.
        assertEquals(1, shadowOf(add).getResultCode());
        assertEquals(5, order(id).get("orderStatu").getAsInt());

        // 评价页返回后列表重新加载，这单已不在待评价中
        shadowOf(list).receiveResult(toComment, 1, shadowOf(add).getResultIntent());
        waitGone(list);

        Intent i = new Intent();
        i.putExtra("goodsbasicInfoId", "2");
        // Goods 2 is the item that was ordered, so the new comment must appear among its comments.
        GoodsComActivity com = start(GoodsComActivity.class, i);
        waitText(com, "百香果很新鲜");
    }

    @Test
    public void returnIsAppliedThenShippedBackUnderAfterSales() {
        signIn("13900000005");
        String id = placeOne(2, 1);
        payNotify(id);
        ship(id);

        OrderActivity list = openList("3");
        click(list, "申请退货");
        View apply = popup();
        ((TextView) apply.findViewById(R.id.returnReasonWrap)).setText("果子坏了");
        apply.findViewById(R.id.yesWrap).performClick();
        waitToast("申请退货正在处理中，请耐心等待...");
        // Flag 1 marks a return that has been applied for. The second step moves it to 2 and
        // stores the express name and number.
        assertEquals(1, order(id).get("returnGoodsFlag").getAsInt());

        list = openList("6");
        assertEquals("退货/售后", text(list.getWindow().getDecorView(), R.id.titleWrap));
        click(list, "确认退货");
        View back = popup();
        back.findViewById(R.id.yesWrap).performClick();
        // Empty return express details are refused with a toast.
        waitToast("退货信息不能为空");
        ((TextView) back.findViewById(R.id.returnExpressNameWrap)).setText("顺丰速运");
        ((TextView) back.findViewById(R.id.returnExpressNumberWrap)).setText("SF1234567890");
        back.findViewById(R.id.yesWrap).performClick();
        waitToast("退货正在处理中，请耐心等待...");
        // A short idle lets the list refresh so the row's 确认退货 button disappears.
        idleFor(100);
        assertNull(byText(list.getWindow().getDecorView(), "确认退货"));
        JsonObject o = order(id);
        assertEquals(2, o.get("returnGoodsFlag").getAsInt());
        assertEquals("顺丰速运", o.get("returnGoodsExpressName").getAsString());
        assertEquals("SF1234567890", o.get("returnGoodsExpressON").getAsString());
    }

    @Test
    public void staleRowsGetTheServersRefusals() {
        signIn("13900000006");
        String unpaid = placeOne(1, 1);
        String shipped = placeOne(2, 1);
        payNotify(shipped);
        ship(shipped);

        OrderActivity list = openList("1");
        payNotify(unpaid); // 列表打开后在别处付了款
        click(list, "去付款");
        popup().findViewById(R.id.wxPayWrap).performClick();
        // The stale row still offers payment, but the server refuses because the order is already
        // paid. Cancelling is then refused for the same reason.
        waitToast("此订单已付款或者已取消");
        click(list, "取消订单");
        popup().findViewById(R.id.yesWrap).performClick();
        waitToast("此订单已不是未付款订单");

        list = openList("3");
        // The order is marked received on the server after the list opened, so the return and
        // receipt requests from the stale row are refused.
        post("updateOrder/SHOrderForMember", "memberId", "" + Contains.member.getMemberId(), "orderInfoId", shipped);
        click(list, "申请退货");
        ((TextView) popup().findViewById(R.id.returnReasonWrap)).setText("不想要了");
        popup().findViewById(R.id.yesWrap).performClick();
        waitToast("订单状态禁止退货");
        click(list, "确认收货");
        popup().findViewById(R.id.yesWrap).performClick();
        waitToast("这笔订单不是待收货订单呢");
    }

    /** 等待红包弹窗（不同于 previous）出现，点“抢”，返回它显示的结果 */
    private String grab(final View previous) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // popup returns the latest window, which may still be the earlier one. A new popup
                // must therefore differ from previous and must have a grab button.
                return popup() != null && popup() != previous && popup().findViewById(R.id.robView) != null;
            }
        });
        popup().findViewById(R.id.robView).performClick();
        final TextView money = (TextView) popup().findViewById(R.id.redPackteMoneyView);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The amount view becomes visible with text once the grab request is answered. A
                // win and a refusal both arrive through this view.
                return money.getVisibility() == View.VISIBLE && money.getText().length() > 0;
            }
        });
        return money.getText().toString();
    }

    @Test
    public void redPacketAfterPayingIsGrabbedOncePerOrder() {
        signIn("13900000007");
        // Only the orderInfoAttributeSN of this unpaid order is kept. That is the value
        // Contains.orderId carries for the red-packet check.
        String unpaid = placeOrder(1, 1).get(0).get("orderInfoAttributeSN").getAsString();
        List<JsonObject> placed = placeOrder(1, 1);
        String sn = placed.get(0).get("orderInfoAttributeSN").getAsString();
        payNotify(placed.get(0).get("orderInfoId").getAsString());

        // 结算页记下了订单号，但支付没有完成：不给红包
        Contains.orderId = unpaid;
        openList("2");
        // grab(null) accepts any popup that has a grab button.
        assertEquals("红包不存在", grab(null));
        assertEquals(0, balance(), 0.001);
        View refused = popup();

        Contains.orderId = sn; // 结算页下单后记下的订单号
        openList("2");
        String got = grab(refused);
        View packet = popup();
        // The server keys the packet record by the attribute SN. Its amount is credited to the
        // balance, and the app then clears Contains.orderId.
        JsonObject row = server.state.find("redPackets", "orderInfoAttributeSN", sn);
        assertNotNull(row);
        double amount = row.get("receiveRedPacketMoney").getAsDouble();
        assertEquals("恭喜你，获得" + amount + "元红包", got);
        assertEquals(amount, balance(), 0.001);
        assertNull(Contains.orderId);

        // 再进待发货列表不再提示
        openList("2");
        idleFor(500);
        // With Contains.orderId cleared, no new popup appears, and the latest popup is still the
        // earlier packet window.
        assertSame(packet, popup());

        // 同一订单号再领：只能领一次
        Contains.orderId = sn;
        openList("2");
        // Setting the same SN again brings the popup back, but the server refuses a second grab
        // and the balance is unchanged.
        assertEquals("红包已经领取过，不能重复领取", grab(packet));
        assertEquals(amount, balance(), 0.001);
    }
}
