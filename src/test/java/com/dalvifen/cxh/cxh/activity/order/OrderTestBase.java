/*
 * Holds the order tests' common steps. These are form POSTs to the local server on the app's own
 * paths, placing an order the way the checkout screen does, payment and shipping shortcuts on the
 * server, direct lookups in server.state, and view helpers that find buttons by text and read the
 * latest popup. A test must set Contains.member first, through a sign-in or signInDemo, because
 * placeOrder, post callers and balance read the member id from that static field. The UI helpers
 * poll with waitUntil until the expected view state appears.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：订单测试的共用步骤：像结算页一样经替身服务器的路径下单、发货，找列表行里的按钮和弹出窗口。
 */
public abstract class OrderTestBase extends AppTestBase {

    /** 向替身服务器发一个表单请求（与应用同一路径），返回 JSON */
    protected JsonElement post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                // kv holds alternating key and value pairs. Only the values are URL-encoded as
                // UTF-8, so ("a","1","b","x y") becomes a=1&b=x+y. An odd count throws on the last
                // key.
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            // The server listens on loopback at StandInServer.PORT.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = c.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // For an HTTP error status, the read throws an IOException, and the catch below turns
            // it into a RuntimeException that fails the test.
            String text = new String(readAll(c), "UTF-8");
            // The body is parsed as generic JSON, and each caller takes an object or an array as
            // that path returns.
            return JsonParser.parseString(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        in.close();
        return bo.toByteArray();
    }

    /**
     * 当前会员下一单：加入购物车、（首次）新增收货地址、查运费，再以结算页的参数提交 addOrder/addOrderInfo（支付宝，不用余额）。
     * 返回建成的订单行（每个店铺一单）。
     */
    protected List<JsonObject> placeOrder(int goodsId, int count) {
        String memberId = "" + Contains.member.getMemberId();
        assertEquals("success", post("gwc/addShoppingCar", "memberId", memberId, "goodsbasicInfoId", "" + goodsId,
                "goodsCount", "" + count, "retailOrWholesaleFlag", "1").getAsJsonObject().get("success").getAsString());
        // An address is created only before the member's first order. Later orders reuse the first
        // stored address.
        if (server.state.where("addresses", "memberId", memberId).isEmpty()) {
            post("shipaddress/saveAddress", "memberId", memberId, "shippName", "张三", "phoneNumber", "13900000000",
                    "province", "广西壮族自治区", "city", "玉林市", "county", "容县", "detailAddress", "城关镇1号",
                    "defaultFlag", "1", "flag", "1");
        }
        String addressId = server.state.where("addresses", "memberId", memberId).get(0).get("shipaddressId").getAsString();
        // Freight comes back as a JSON array, and the same array is sent back unchanged as
        // jsonFreight.
        JsonArray freight = post("addOrder/queryFreight", "memberId", memberId, "shipaddressId", addressId).getAsJsonArray();
        double total = 0;
        for (JsonElement f : freight) total += f.getAsJsonObject().get("memberSubmitOrderSumFreight").getAsDouble();
        JsonObject goods = server.state.find("goods", "goodsbasicInfoId", "" + goodsId);
        // The total is the sum of memberSubmitOrderSumFreight plus price × count. For example,
        // freight 0 and a price of 10.0 × 3 give 30.00.
        total += goods.get("goodsPrice").getAsDouble() * count;
        JsonObject r = post("addOrder/addOrderInfo", "memberId", memberId, "shipaddressId", addressId, "platform", "1",
                "moblieSumPrice", String.format(java.util.Locale.US, "%.2f", total), "payMessage", "", "invoiceName", "",
                "invoiceType", "", "payType", "2", "jsonFreight", freight.toString(), "balanceStatu", "").getAsJsonObject();
        assertEquals("success", r.get("success").getAsString());
        // The orders are looked up by the attribute SN from the response, which is shared by every
        // per-shop order of one checkout.
        return server.state.where("orders", "orderInfoAttributeSN", r.get("orderInfoAttributeSN").getAsString());
    }

    /** 下一单并返回它的 orderInfoId */
    protected String placeOne(int goodsId, int count) {
        // This takes the first order found; a single goods item is expected to produce one order.
        return placeOrder(goodsId, count).get(0).get("orderInfoId").getAsString();
    }

    /** 支付平台通知付款（替身自有路径），订单转为待发货 */
    protected void payNotify(String orderInfoId) {
        JsonObject o = server.state.find("orders", "orderInfoId", orderInfoId);
        // The notify path is keyed by orderSN, so the SN is first looked up from orderInfoId.
        post("standin/payNotify", "sn", o.get("orderSN").getAsString());
    }

    /** 商家发货（替身自有路径），订单转为待收货 */
    protected JsonObject ship(String orderInfoId) {
        // The response is returned because callers read expressNo from it.
        return post("standin/shipOrder", "orderInfoId", orderInfoId).getAsJsonObject();
    }

    protected JsonObject order(String orderInfoId) {
        // Returns null when no row matches, which the tests use to check that an order was
        // deleted.
        return server.state.find("orders", "orderInfoId", orderInfoId);
    }

    /** 从会员中心的行打开的订单列表，等它加载完 */
    protected OrderActivity openList(String orderType) {
        Intent i = new Intent();
        i.putExtra("orderType", orderType);
        final OrderActivity a = start(OrderActivity.class, i);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading wrapper turning GONE marks the end of the first load. The list may
                // still be empty at this point.
                return a.findViewById(com.dalvifen.cxh.cxh.R.id.loadingWrap).getVisibility() == View.GONE;
            }
        });
        return a;
    }

    /** 视图树中文字为 text 的可见视图 */
    protected static View byText(View root, String text) {
        // Hidden subtrees are skipped, so a match under an invisible parent is not found. The
        // search is depth-first and returns the first match in child order.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The text must match in full; a substring does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = byText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** 等界面上出现文字为 text 的按钮，再点击它 */
    protected void click(final Activity a, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return byText(a.getWindow().getDecorView(), text) != null;
            }
        });
        // The view is looked up again after the wait, so it must still be attached at this point.
        byText(a.getWindow().getDecorView(), text).performClick();
    }

    /** 以种子数据中的会员（id 1，余额 100）登录 */
    protected void signInDemo() {
        // The member entity is built from the seeded row with Gson, so no login request is made.
        Contains.member = new com.google.gson.Gson().fromJson(server.state.find("members", "memberId", "1"),
                com.dalvifen.cxh.cxh.entity.MemberEntity.class);
    }

    protected double balance() {
        // The balance is read from server.state, not from the app, so it reflects the server's
        // deductions and credits.
        return server.state.find("members", "memberId", "" + Contains.member.getMemberId()).get("memberBalance").getAsDouble();
    }

    /** 最近弹出的窗口的内容 */
    protected View popup() {
        // Returns the most recent popup that Robolectric recorded. Tests compare it by identity to
        // tell a new popup from an old one.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }
}
