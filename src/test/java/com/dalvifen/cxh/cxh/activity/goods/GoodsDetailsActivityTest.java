/*
 * Robolectric tests that drive the goods details screen against the fake server in server.state:
 * each test opens the screen through details or start, clicks views by id, then reads back labels,
 * toasts, started intents and the server's stored rows. Cart and favourite checks query server
 * rows for the signed-in member, so those tests call signIn before touching them. Share codes go
 * in through the system clipboard and are picked up by SearchActivity, whose dialog then opens the
 * goods or store screen. Static fields in Contains (member, cartNum) are read directly to check
 * what the screen wrote.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.activity.order.SureOrderActivity;
import com.dalvifen.cxh.cxh.activity.store.ScanFromActivity;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailsActivityTest extends AppTestBase {

    /** 打开商品详情，等详情和溯源图片都回来 */
    private GoodsDetailsActivity details(String goodsId, String extra) {
        // When given, the extra is put with its name as its own value, so details("1",
        // "wholesale") sends wholesale=wholesale, the same pair tapsWithoutTheDetailsDoNothing
        // builds by hand.
        Intent intent = new Intent().putExtra("goodsbasicInfoId", goodsId);
        if (extra != null) intent.putExtra(extra, extra);
        final GoodsDetailsActivity a = start(GoodsDetailsActivity.class, intent);
        // The images list gets its adapter only after loading, so a non-null adapter is the signal
        // that the screen is ready for assertions.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) a.findViewById(R.id.goodImgDetails)).getAdapter() != null;
            }
        });
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private List<JsonObject> cartLines() {
        // Reads Contains.member, so call it only after signIn; the member id is passed as a
        // string, as the where lookup takes it.
        return server.state.where("cartLines", "memberId", "" + Contains.member.getMemberId());
    }

    /**
     * Returns the first line for that goods id, or null; callers chain .get straight onto it, so a
     * missing line fails the test with a NullPointerException.
     */
    private static JsonObject line(List<JsonObject> lines, int goodsId) {
        for (JsonObject l : lines) if (l.get("goodsbasicInfoId").getAsInt() == goodsId) return l;
        return null;
    }

    @Test
    public void showsGoodsDataImagesCommentsAndRecommend() {
        // Goods 1 is the full example: free shipping, 18 reviews with two listed, one trace image
        // and four recommendations.
        GoodsDetailsActivity a = details("1", null);
        assertEquals("容县沙田柚", text(a, R.id.goodsNameWrap));
        assertEquals("￥12.8", text(a, R.id.goodsPrice));
        assertEquals("/个", text(a, R.id.goodUnitWrap));
        assertEquals("销量 1520", text(a, R.id.salesVolumeWrap));
        assertEquals("库存 200", text(a, R.id.stockWrap));
        assertEquals("人气 8801", text(a, R.id.openDetailWrap));
        assertEquals("容县农家店", text(a, R.id.stringNameView));
        assertEquals("配送范围：支持全国范围内配送", text(a, R.id.saleAreaView));
        assertEquals("包邮", text(a, R.id.freeShippingWrap));
        assertEquals("18条", text(a, R.id.commodityRviewCount));
        assertEquals(2, ((ListView) a.findViewById(R.id.commentList)).getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.goodImgDetails)).getAdapter().getCount());
        // 轮播：主图加两张详情图，去掉最后一张；另一个子视图是小圆点
        assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.goodsImgWrap)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recommendList).getVisibility());
        assertEquals(4, ((android.widget.GridView) a.findViewById(R.id.recommendList)).getAdapter().getCount());
        // The popularity label and the server's openDetail field must agree at 8801.
        assertEquals(8801, server.state.find("goods", "goodsbasicInfoId", "1").get("openDetail").getAsInt());

        // The all-reviews row hands the goods id on to the next screen as goodsbasicInfoId.
        click(a, R.id.allCommodityRviewWrap);
        assertEquals("1", nextStarted(a).getStringExtra("goodsbasicInfoId"));
    }

    @Test
    public void deliveryAreaPostageAndNoComments() {
        // Goods 4 has no reviews, so the empty-reviews view shows while the all-reviews link and
        // the share button are hidden; its shipping line names the 99.0 threshold.
        GoodsDetailsActivity a = details("4", null);
        assertEquals("配送范围：仅支持南宁市范围内配送", text(a, R.id.saleAreaView));
        assertEquals("满99.0元包邮", text(a, R.id.freeShippingWrap));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noCommodityRviewWrap).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.allCommodityRviewWrap).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.shareWrap).getVisibility());
        // Goods 14 and 5 check two more area wordings, a county and a region.
        assertEquals("配送范围：仅支持容县范围内配送", text(details("14", null), R.id.saleAreaView));
        assertEquals("配送范围：仅支持广西壮族自治区范围内配送", text(details("5", null), R.id.saleAreaView));
    }

    @Test
    public void quantityStaysWithinStockAndMinimum() {
        GoodsDetailsActivity a = details("2", null);
        // Goods 2 starts at a quantity of 1; reduce at 1 leaves it at 1 and one plus moves it to
        // 2.
        click(a, R.id.reduceWrap);
        assertEquals("1", text(a, R.id.goodsNumWrap));
        click(a, R.id.plusWrap);
        assertEquals("2", text(a, R.id.goodsNumWrap));
        // 批发：会员价，最低起批量
        GoodsDetailsActivity w = details("1", "wholesale");
        // The wholesale price of 10.5 replaces the 12.8 retail price, and the count starts at the
        // minimum batch of 10, which reduce refuses to go below.
        assertEquals("￥10.5", text(w, R.id.goodsPrice));
        assertEquals("[批发商品]容县沙田柚", text(w, R.id.goodsNameWrap));
        assertEquals("10", text(w, R.id.goodsNumWrap));
        click(w, R.id.reduceWrap);
        assertEquals("最低起批量为10", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(w, R.id.goodsNumWrap));
        // 无库存：不能购买，也不能加数量
        GoodsDetailsActivity none = details("3", null);
        assertEquals("库存不足", text(none, R.id.joinCartWrap));
        assertFalse(none.findViewById(R.id.joinCartWrap).isEnabled());
        assertFalse(none.findViewById(R.id.buyNowSubmit).isEnabled());
        click(none, R.id.plusWrap);
        assertEquals("商品库存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsWithoutTheDetailsDoNothing() {
        signIn("13900000001");
        // Adding the details path to server.failing makes that request fail, so the screen shows
        // the no-network toast and never holds goods data.
        server.failing.add("sp/queryGoodsForDetails");
        GoodsDetailsActivity a = start(GoodsDetailsActivity.class,
                new Intent().putExtra("goodsbasicInfoId", "1").putExtra("wholesale", "wholesale"));
        waitToast(a.getString(R.string.noNet));
        // Each of these taps must be ignored: no screen starts and the latest dialog is not
        // showing.
        for (int id : new int[]{R.id.plusWrap, R.id.reduceWrap, R.id.goodsFromWrap, R.id.goStoreView, R.id.collectionWrap}) {
            click(a, id);
        }
        assertNull(nextStarted(a));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addToCartCountsTheBadgeUp() {
        signIn("13900000001");
        GoodsDetailsActivity a = details("2", null);
        // One plus from 1 gives 2, so both the badge and the stored goodsCount read 2.
        click(a, R.id.plusWrap);
        click(a, R.id.joinCartWrap);
        waitToast("加入购物车成功");
        assertEquals("2", text(a, R.id.cartGoodsNumWrap));
        assertEquals(2, line(cartLines(), 2).get("goodsCount").getAsInt());
        // A second add of the same goods is refused with a toast and leaves a single cart line.
        click(a, R.id.joinCartWrap);
        waitToast("该商品已经加入购物车啦");
        assertEquals(1, cartLines().size());
    }

    @Test
    public void addToCartRefusals() {
        // 未登录去登录
        GoodsDetailsActivity a = details("2", null);
        // While signed out, the add button opens LoginActivity instead of adding.
        click(a, R.id.joinCartWrap);
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        signIn("13900000001");
        // 打开后库存变少：服务器拒绝
        server.state.find("goods", "goodsbasicInfoId", "2").addProperty("stock", 1);
        click(a, R.id.plusWrap);
        click(a, R.id.joinCartWrap);
        waitToast("加入购物车数量超出库存啦");
        assertTrue(cartLines().isEmpty());
    }

    @Test
    public void buyNowKeepsOnlyThisLineCheckedAndOpensSureOrder() {
        signIn("13900000001");
        // Goods 2 goes into the cart with a count of 1 first, so another line exists when goods 1
        // is bought.
        GoodsDetailsActivity other = details("2", null);
        click(other, R.id.joinCartWrap);
        waitToast("加入购物车成功");
        final GoodsDetailsActivity a = details("1", null);
        click(a, R.id.joinCartWrap); // 这件也已在购物车里，立即购买改为所选的数量
        // cartNum reaches 2 once both lines hold a count of 1.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Contains.cartNum == 2;
            }
        });
        // Two plus taps from 1 make 3; buy now writes 3 onto the existing line instead of adding a
        // row, so cartNum becomes 3 + 1 = 4.
        click(a, R.id.plusWrap);
        click(a, R.id.plusWrap);
        click(a, R.id.buyNowSubmit);
        // The order screen starts asynchronously, so the test waits for any started activity
        // before checking which one it is.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        assertEquals(SureOrderActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        List<JsonObject> lines = cartLines();
        assertEquals(3, line(lines, 1).get("goodsCount").getAsInt());
        // The bought line carries checkOrCance 1 and the other line carries 2.
        assertEquals(1, line(lines, 1).get("checkOrCance").getAsInt());
        assertEquals(2, line(lines, 2).get("checkOrCance").getAsInt());
        assertEquals(4, Contains.cartNum);
    }

    @Test
    public void addToFavouritesOnceThenExists() {
        signIn("13900000001");
        GoodsDetailsActivity a = details("2", null);
        // The first tap stores one collection row and switches the label; a second tap is refused
        // with a toast.
        click(a, R.id.collectionWrap);
        waitText(a, "已收藏");
        assertEquals(1, server.state.where("collections", "memberId", "" + Contains.member.getMemberId()).size());
        click(a, R.id.collectionWrap);
        waitToast("该商品已经被你收藏起来啦");
        // A freshly opened screen reads the saved state and shows the collected label.
        assertEquals("已收藏", text(details("2", null), R.id.collectionText));
    }

    @Test
    public void shareToWeChatAnswersThroughWXEntryActivity() {
        GoodsDetailsActivity a = details("1", null);
        // Sharing needs a member: while signed out the tap opens LoginActivity.
        click(a, R.id.shareWrap);
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        signIn("13900000001");
        click(a, R.id.shareWrap);
        // After sign-in the share tap opens a popup window; its WeChat item starts
        // WXEntryActivity, which is built from that intent to check the success toast and that it
        // finishes itself.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.shareWxView).performClick();
        Intent answer = nextStarted(a);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void originPageLoadsTheServersTracePage() throws Exception {
        GoodsDetailsActivity a = details("1", null);
        // The origin row starts ScanFromActivity, whose WebView must load baseUrl plus the trace
        // path for goods 1.
        click(a, R.id.goodsFromWrap);
        ScanFromActivity scan = start(ScanFromActivity.class, nextStarted(a));
        String url = shadowOf((WebView) scan.findViewById(R.id.webWrap)).getLastLoadedUrl();
        assertEquals(a.getString(R.string.baseUrl) + "tgF/gogo?testGoodsId=1&isApp=1", url);
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes next return the whole stream, and the page must mention the goods
        // name and the origin-photo heading.
        String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains("容县沙田柚") && page.contains("产地实拍"));
    }

    /** 剪贴板里有惠口令，回到界面时提示，点“是”打开商品或店铺 */
    private Intent acceptShareCode(String code) {
        // SearchActivity is started once before the clip is set and again after, and the second
        // start is the one whose dialog must show the code.
        start(SearchActivity.class, null);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, code));
        SearchActivity s = start(SearchActivity.class, null);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(code, ((TextView) offer.findViewById(R.id.lipTextWrap)).getText().toString());
        // Tapping yes returns whatever the search screen starts next.
        offer.findViewById(R.id.yesWrap).performClick();
        return nextStarted(s);
    }

    @Test
    public void shareCodeOpensTheGoodsWithItsSharer() {
        // In "--2/1--" the first number is the goods id, since the screen shows goods 2's stock of
        // 150, and the second is the sharer's id, passed on as shareId "1".
        Intent goods = acceptShareCode("复制这条消息打开城乡惠App，惠口令--2/1--");
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1", goods.getStringExtra("shareId"));
        signIn("13900000001");
        GoodsDetailsActivity a = start(GoodsDetailsActivity.class, goods);
        waitText(a, "库存 150");
        click(a, R.id.joinCartWrap);
        waitToast("加入购物车成功");
        // The sharer's id ends up on the cart line as shareMemberId.
        assertEquals("1", line(cartLines(), 2).get("shareMemberId").getAsString());
    }

    @Test
    public void shareCodeForAStoreOpensItsGoodsList() {
        // "(store)" marks a store code: "1/1" gives storeId "1", and the bracketed name is passed
        // as storeName.
        Intent store = acceptShareCode("惠口令：优质店铺[容县农家店]--1/1(store)--");
        assertEquals(SiteGoodsListActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("storeId"));
        assertEquals("容县农家店", store.getStringExtra("storeName"));
        // 口令已从剪贴板清掉，再回来不再提示
        ShadowDialog.reset();
        start(SearchActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
