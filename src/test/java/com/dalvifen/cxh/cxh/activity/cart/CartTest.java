package com.dalvifen.cxh.cxh.activity.cart;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.activity.order.AddressTest;
import com.dalvifen.cxh.cxh.activity.order.SureOrderActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 购物车（菜单中的购物车页和 CartActivity）：展示、改数量、选中、全选、删除、结算 */
@Config(qualifiers = "w360dp-h2400dp")
public class CartTest extends AppTestBase {

    /** 往替身服务器的购物车放一行（键与 gwc/addShoppingCar 写入的相同） */
    public static JsonObject line(standin.State st, int goodsId, int count, int flag) {
        // Must be called after signIn, because the line's memberId is read from Contains.member.
        JsonObject l = new JsonObject();
        l.addProperty("shoppingCarId", st.nextId());
        l.addProperty("memberId", Contains.member.getMemberId());
        l.addProperty("goodsbasicInfoId", goodsId);
        // storeId is copied from the goods table, so the cart groups the line under that goods'
        // store.
        l.add("storeId", st.find("goods", "goodsbasicInfoId", "" + goodsId).get("storeId"));
        l.addProperty("retailOrWholesaleFlag", flag);
        l.addProperty("goodsCount", count);
        // 1 marks the line as checked, and tests set 2 to uncheck it.
        l.addProperty("checkOrCance", 1);
        st.table("cartLines").add(l);
        return l;
    }

    /** 视图树中某个 id 的所有可见视图（先深顺序） */
    public static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        // Hidden subtrees are skipped and children come in depth-first order, so index 0 is the
        // topmost visible match.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    private MenuActivity openCartTab(String waitFor) {
        MenuActivity menu = start(MenuActivity.class, null);
        // Switching to the cart tab triggers its load, and waitText then waits for the reply.
        menu.findViewById(R.id.cartWrap).performClick();
        waitText(menu, waitFor);
        return menu;
    }

    private void click(MenuActivity menu, int id, int index, String waitFor) {
        all(menu.getWindow().getDecorView(), id).get(index).performClick();
        waitText(menu, waitFor);
    }

    private int intOf(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    @Test
    public void cartShowsStoresSubtotalsTotalAndPostage() {
        signIn("13900000001");
        line(server.state, 1, 1, 1);   // 容县农家店：包邮，新疆西藏除外
        line(server.state, 4, 2, 1);   // 南宁鲜果铺：满99元包邮，未满
        line(server.state, 6, 4, 1);   // 五常粮油站：满199元包邮（部分地区除外），已满
        // 12.80 + 3.50 × 2 + 59.00 × 4 = 12.80 + 7.00 + 236.00 = 255.80.
        MenuActivity menu = openCartTab("合计：￥255.80");
        String t = texts(menu.getWindow().getDecorView());
        for (String s : new String[]{"容县农家店", "南宁鲜果铺", "五常粮油站", "小计：￥12.80", "小计：￥7.00", "小计：￥236.00",
                "部分地区包邮!", "全国满99.0元包邮!", "已满足包邮条件，部分地区除外!", "容县沙田柚"}) {
            assertTrue(s, t.contains(s));
        }
        // 只有未满额的店铺显示“去凑单”
        assertEquals(1, all(menu.getWindow().getDecorView(), R.id.goStoreView).size());

        // CartActivity loads the same server lines and must show the same total and postage text.
        CartActivity cart = start(CartActivity.class, null);
        waitText(cart, "合计：￥255.80");
        assertTrue(texts(cart.getWindow().getDecorView()).contains("全国满99.0元包邮!"));
    }

    @Test
    public void quantityCheckAllAndDeleteFollowTotalsBadgeAndServer() {
        signIn("13900000002");
        JsonObject vegetable = line(server.state, 4, 2, 1);   // 3.5 x2
        JsonObject mushroom = line(server.state, 10, 2, 1);   // 36 x2，店铺满99元包邮
        JsonObject pomelo = line(server.state, 1, 1, 1);      // 12.8
        Contains.cartNum = 5;
        // 7.00 + 72.00 + 12.80 = 91.80, and the badge shows the preset Contains.cartNum.
        MenuActivity menu = openCartTab("合计：￥91.80");
        assertEquals("5", menu.cartGoodsNumWrap.getText().toString());

        // Index 1 is the mushroom line. Three at 36 makes 108, reaching that store's 99 threshold,
        // and the badge rises by one.
        click(menu, R.id.plusWrap, 1, "已满足包邮条件!");
        assertEquals(3, intOf(mushroom, "goodsCount"));
        // 7.00 + 108.00 + 12.80 = 127.80.
        waitText(menu, "合计：￥127.80");
        assertEquals("6", menu.cartGoodsNumWrap.getText().toString());

        // Back to two mushrooms at 72, below 99, so the threshold text returns.
        click(menu, R.id.reduceWrap, 1, "全国满99.0元包邮!");
        waitText(menu, "合计：￥91.80");
        assertEquals(2, intOf(mushroom, "goodsCount"));

        // 91.80 − 12.80 = 79.00, which together with checkOrCance 2 shows that index 2 unchecked
        // the pomelo line.
        click(menu, R.id.allSelectImg, 2, "合计：￥79.00");
        assertEquals(2, intOf(pomelo, "checkOrCance"));
        // Select-all checks every line again, restoring 91.80 and the pomelo's checkOrCance of 1.
        menu.findViewById(R.id.allSelectWrap).performClick();
        waitText(menu, "合计：￥91.80");
        assertEquals(1, intOf(pomelo, "checkOrCance"));

        // 满额后删掉香菇，店铺回到未满额
        click(menu, R.id.plusWrap, 1, "已满足包邮条件!");
        // Deleting the mushroom line, which was at 3 after the plus, drops its store below the
        // threshold again.
        click(menu, R.id.deleteGoodsFromCart, 1, "全国满99.0元包邮!");
        waitText(menu, "合计：￥19.80");
        assertNull(server.state.find("cartLines", "shoppingCarId", mushroom.get("shoppingCarId").getAsString()));
        // The badge was 6 after the plus, and removing 3 mushrooms leaves 3.
        assertEquals("3", menu.cartGoodsNumWrap.getText().toString());
        assertEquals(2, server.state.where("cartLines", "memberId", "" + Contains.member.getMemberId()).size());
        // The other lines' counts on the server are left unchanged.
        assertEquals(2, intOf(vegetable, "goodsCount"));
    }

    @Test
    public void quantityLimitsAndDeleteFailure() {
        signIn("13900000003");
        // Store order on screen puts this line first, and it is already at its stock of 40, so
        // plus is refused.
        line(server.state, 9, 40, 1);      // 库存 40
        line(server.state, 4, 1, 1);       // 零售，1 件
        JsonObject wholesale = line(server.state, 1, 10, 2);   // 批发，最低 10 件
        MenuActivity menu = openCartTab("合计：￥");
        View root = menu.getWindow().getDecorView();
        // 店铺顺序：五常粮油站、南宁鲜果铺、容县农家店
        all(root, R.id.plusWrap).get(0).performClick();
        waitToast("商品数量不能超出库存");
        all(root, R.id.reduceWrap).get(1).performClick();
        waitToast("购买数量不能低于1");
        all(root, R.id.reduceWrap).get(2).performClick();
        waitToast("购买数量不能低于最低限购数");
        assertTrue(texts(root).contains("[批发商品]容县沙田柚"));
        assertTrue(texts(root).contains("￥10.5"));

        // Removing the row on the server before deleting it in the app makes the delete request
        // fail.
        server.state.table("cartLines").remove(wholesale);
        all(root, R.id.deleteGoodsFromCart).get(2).performClick();
        waitToast("删除商品失败，请稍后再试");

        // CartActivity 中同样
        CartActivity cart = start(CartActivity.class, null);
        waitText(cart, "有机小白菜");
        // Table index 1 is the single retail line, so the delete at screen index 1 hits a row the
        // server no longer has.
        server.state.table("cartLines").remove(1);
        // Clears the earlier identical toast so waitToast must see a new one.
        ShadowToast.reset();
        all(cart.getWindow().getDecorView(), R.id.deleteGoodsFromCart).get(1).performClick();
        waitToast("删除商品失败，请稍后再试");
    }

    @Test
    public void tapsWhileReloadingAndDestroyBeforeTheAnswer() {
        signIn("13900000006");
        line(server.state, 1, 1, 1);
        final ActivityController<CartActivity> c = Robolectric.buildActivity(CartActivity.class).setup();
        waitText(c.get(), "合计：￥12.80");
        // 回到购物车：重新加载的应答到来之前点商品的按钮
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // Pausing and resuming reloads the cart, and the plus clicks land before that
                // reload is answered.
                c.pause().resume();
                for (View v : all(c.get().getWindow().getDecorView(), R.id.plusWrap)) v.performClick();
            }
        });
        // The total after the held replies are delivered must still be 12.80.
        waitText(c.get(), "合计：￥12.80");
        // 菜单的购物车页同样：切回这一页，重新加载的应答到来之前点商品的按钮
        final MenuActivity menu = openCartTab("合计：￥12.80");
        beforeReply(new Runnable() {
            @Override
            public void run() {
                menu.findViewById(R.id.indexWrap).performClick();
                idleFor(100);
                menu.findViewById(R.id.cartWrap).performClick();
                idleFor(100);
                for (View v : all(menu.getWindow().getDecorView(), R.id.plusWrap)) v.performClick();
            }
        });
        waitText(menu, "合计：￥12.80");
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // An activity destroyed with its first request unanswered. The test passes as long
                // as the late reply throws nothing.
                destroy(Robolectric.buildActivity(CartActivity.class).setup());
            }
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void editSwitchesItsOwnStoreAfterScrolling() {
        signIn("13900000007");
        // Ten lines on a 640dp screen make the list longer than the screen, so rows are recycled
        // while scrolling.
        for (int id : new int[]{1, 2, 5, 8, 4, 10, 13, 6, 7, 9}) line(server.state, id, 1, 1);
        editAfterScrolling(openCartTab("合计：￥433.00"));
        CartActivity cart = start(CartActivity.class, null);
        waitText(cart, "合计：￥433.00");
        editAfterScrolling(cart);
    }

    /** 滑到底再回到顶，点第一家店的“编辑”：这家店的商品换成删除按钮 */
    private void editAfterScrolling(android.app.Activity a) {
        ListView list = (ListView) a.findViewById(R.id.cartGoodsList);
        scrollToEnd(list);
        list.setSelection(0);
        idleFor(100);
        View row = list.getChildAt(0);
        row.findViewById(R.id.editWrap).performClick();
        // The edited store's lines replace the check image with a delete button, which is checked
        // on the first row after it has been recycled.
        assertEquals(View.GONE, row.findViewById(R.id.allSelectImg).getVisibility());
    }

    @Test
    public void totalsUnderACommaLocale() {
        Locale old = Locale.getDefault();
        // The German locale formats decimals with a comma, yet the cart and order totals must
        // still show a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn("13900000008");
            AddressTest.address(server.state, "张三", "广西壮族自治区", "玉林市", "容县", 1);
            line(server.state, 1, 1, 1);
            line(server.state, 4, 2, 1);   // 南宁鲜果铺：满99元包邮，未满，运费8
            waitText(start(CartActivity.class, null), "合计：￥19.80");
            // 19.80 in goods plus 8 postage for the store below its threshold gives 27.80.
            waitText(start(SureOrderActivity.class, null), "实付款：￥27.80");
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void rowAfterDeleteShowsItsOwnName() {
        signIn("13900000009");
        // Goods 2 gets an empty name, so its row would still show a recycled row's old text if the
        // name were not rebound.
        server.state.find("goods", "goodsbasicInfoId", "2").addProperty("goodInfoName", "");
        line(server.state, 1, 1, 1);
        line(server.state, 2, 1, 1);
        CartActivity cart = start(CartActivity.class, null);
        waitText(cart, "容县沙田柚");
        all(cart.getWindow().getDecorView(), R.id.deleteGoodsFromCart).get(0).performClick();
        waitText(cart, "合计：￥19.90");
        // After deleting the first line, 19.90 remains, and the pomelo name must not show up in
        // the surviving row.
        assertFalse(texts(cart.getWindow().getDecorView()).contains("容县沙田柚"));
    }

    @Test
    public void checkoutOpensSureOrder() {
        signIn("13900000004");
        line(server.state, 1, 1, 1);
        MenuActivity menu = openCartTab("合计：￥12.80");
        menu.findViewById(R.id.clearSubmit).performClick();
        Intent next = nextStarted(menu);
        assertEquals(SureOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void checkoutStopsWithoutCheckedOrWithUnsellableLines() {
        signIn("13900000005");
        JsonObject l = line(server.state, 1, 1, 1);
        // No checked line at all must stop checkout.
        l.addProperty("checkOrCance", 2);
        stopsWith("未选中购物车的任何商品");

        l.addProperty("checkOrCance", 1);
        // Checked but out of stock must also stop checkout.
        line(server.state, 3, 1, 1);       // 田东香芒：库存 0
        stopsWith("购物车中有库存不足的商品呢");

        // Removes the out-of-stock line so that only the off-shelf line causes the next refusal.
        server.state.table("cartLines").remove(server.state.table("cartLines").size() - 1);
        line(server.state, 11, 1, 1);      // 农家腊肉：已下架
        stopsWith("购物车中有已经下架的商品呢");
    }

    private void stopsWith(String toast) {
        final CartActivity cart = start(CartActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // operationWrap becoming visible is used as the sign that the cart has loaded.
                return cart.findViewById(R.id.operationWrap).getVisibility() == View.VISIBLE;
            }
        });
        cart.findViewById(R.id.clearSubmit).performClick();
        waitToast(toast);
        // A refused checkout starts no activity.
        assertNull(nextStarted(cart));
    }
}
