/*
 * Tests a store's goods page opened with storeId and storeName extras. It covers the newest-first
 * default list, four sort buttons with paging, and opening a goods detail. It also covers
 * collecting the store, WeChat sharing, the cart shortcut, guest redirects to login and the
 * no-store state. sortBy taps a sort button and waits for the loading view to hide, and icon
 * reports which mipmap the collect image was built from. Extra goods are copied from the first
 * goods row with one field pushed to an extreme, so each sort puts a known item first.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartActivity;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.dalvifen.cxh.cxh.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 站点的商品：五种排序与分页，收藏/取消收藏站点，微信分享，去购物车 */
public class SiteGoodsListActivityTest extends StoreTestBase {

    private SiteGoodsListActivity open(String storeId) {
        // The name extra is fixed whatever id is opened, since only the list and collect state
        // depend on the id.
        return start(SiteGoodsListActivity.class, new Intent().putExtra("storeId", storeId).putExtra("storeName", "容县农家店"));
    }

    /** 点排序按钮，等列表重新载入，返回第一行 */
    private View sortBy(final SiteGoodsListActivity a, int buttonId) {
        // Relies on loadingWrap being hidden once the reload ends; the first row is read only
        // after that.
        a.findViewById(buttonId).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.loadingWrap).getVisibility() == View.GONE;
            }
        });
        return row((ListView) ((PullToRefreshListView) a.findViewById(R.id.goodsListFa)).getRefreshableView(), 0);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int icon(SiteGoodsListActivity a) {
        // getCreatedFromResId gives the resource the drawable came from, which tells the collected
        // and uncollected icons apart.
        return shadowOf(((ImageView) a.findViewById(R.id.collStoreImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sortPageCollectShareAndCart() {
        // Each copy differs in one field: newest addTime, most views, lowest price, highest price
        // and most sales. 普通柚 changes only the name.
        copyRow("goods", 0, "goodsbasicInfoId", 200, "goodInfoName", "新品柚", "addTime", "2030-01-01 00:00:00");
        copyRow("goods", 0, "goodsbasicInfoId", 201, "goodInfoName", "人气柚", "openDetail", 99999);
        copyRow("goods", 0, "goodsbasicInfoId", 202, "goodInfoName", "便宜柚", "goodsPrice", 0.5);
        copyRow("goods", 0, "goodsbasicInfoId", 203, "goodInfoName", "贵柚", "goodsPrice", 999);
        copyRow("goods", 0, "goodsbasicInfoId", 204, "goodInfoName", "热销柚", "salesCount", 99999);
        copyRow("goods", 0, "goodsbasicInfoId", 205, "goodInfoName", "普通柚");
        signIn("13900000001");
        // The badge shows Contains.cartNum as it stands when the page opens.
        Contains.cartNum = 3;
        SiteGoodsListActivity a = open("1");
        assertEquals("3", ((TextView) a.findViewById(R.id.cartGoodsNumWrap)).getText().toString());
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.goodsListFa)).getRefreshableView();
        // The default order puts the newest first, and two pages give 12 rows.
        waitRows(list, 10);
        assertTrue(text(row(list, 0), R.id.goodsName).startsWith("新品柚"));
        scrollToEnd(list);
        waitRows(list, 12);

        // The comprehensive sort puts the most-viewed goods first; 99999 views is shown capped as
        // 9999+.
        View top = sortBy(a, R.id.comprehensiveWrap);
        assertTrue(text(top, R.id.goodsName).startsWith("人气柚"));
        assertEquals("人气 9999+", text(top, R.id.openDetailsWrap));
        // Price sort toggles: the first tap puts 贵柚 at 999 first, the second puts 便宜柚 at 0.5
        // first, and the price arrow shows.
        assertTrue(text(sortBy(a, R.id.pricesWrapFa), R.id.goodsName).startsWith("贵柚"));
        assertTrue(text(sortBy(a, R.id.pricesWrapFa), R.id.goodsName).startsWith("便宜柚"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pricesImg).getVisibility());
        // The sales sort caps 99999 sales the same way, as 销量 9999+.
        top = sortBy(a, R.id.salesVolumeWrap);
        assertEquals("销量 9999+", text(top, R.id.salesVolumeWrap));
        // Returning to newest puts 新品柚 first and hides the price arrow.
        assertTrue(text(sortBy(a, R.id.newsWrap), R.id.goodsName).startsWith("新品柚"));
        assertEquals(View.GONE, a.findViewById(R.id.pricesImg).getVisibility());
        // Row 0 is now 新品柚, so the detail page gets id 200.
        list.performItemClick(row(list, 0), 0, 0);
        Intent detail = nextStarted(a);
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("200", detail.getStringExtra("goodsbasicInfoId"));

        // 收藏、取消收藏
        assertEquals(R.mipmap.store_coll_icon, icon(a));
        // Each tap flips the state on the server and the icon: one collection row after
        // collecting, none after uncancelling.
        a.findViewById(R.id.collStoreImg).performClick();
        waitToast("成功收藏站点");
        assertEquals(R.mipmap.store_colled_icon, icon(a));
        assertEquals(1, server.state.table("storeCollections").size());
        a.findViewById(R.id.collStoreImg).performClick();
        waitToast("成功取消收藏站点");
        assertEquals(R.mipmap.store_coll_icon, icon(a));
        assertEquals(0, server.state.table("storeCollections").size());

        // 分享到微信好友
        a.findViewById(R.id.shareStoreImg).performClick();
        // Starting WXEntryActivity with the launched intent plays the WeChat callback, which
        // reports the share as successful.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.shareWxView).performClick();
        Intent wx = nextStarted(a);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        start(WXEntryActivity.class, wx);
        waitToast("微信分享成功");

        a.findViewById(R.id.toCartImg).performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void guestUncollectedElsewhereAndNoStore() {
        // 未登录：收藏、分享、购物车都去登录
        SiteGoodsListActivity guest = open("1");
        // As a guest, store 1 shows 6 goods; each of the three buttons then opens login instead of
        // acting.
        waitRows((ListView) ((PullToRefreshListView) guest.findViewById(R.id.goodsListFa)).getRefreshableView(), 6);
        for (int id : new int[]{R.id.collStoreImg, R.id.shareStoreImg, R.id.toCartImg}) {
            guest.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
        }
        // 收藏后在别处已取消：再点（取消）提示已取消，图标回到未收藏
        signIn("13900000002");
        // After collecting, the table is cleared behind the page. The next tap is a cancel, which
        // reports the site as already uncollected and resets the icon.
        SiteGoodsListActivity a = open("2");
        waitRows((ListView) ((PullToRefreshListView) a.findViewById(R.id.goodsListFa)).getRefreshableView(), 4);
        a.findViewById(R.id.collStoreImg).performClick();
        waitToast("成功收藏站点");
        server.state.table("storeCollections").clear();
        a.findViewById(R.id.collStoreImg).performClick();
        waitToast("你已经取消收藏了该站点");
        assertEquals(R.mipmap.store_coll_icon, icon(a));
        // 没有站点 id：不请求，列表隐藏
        SiteGoodsListActivity none = start(SiteGoodsListActivity.class, null);
        // Without extras there is no store id, so nothing is requested and the no-result view
        // shows.
        assertEquals(View.GONE, none.findViewById(R.id.goodsListFa).getVisibility());
        assertTrue(none.findViewById(R.id.noHadWrap).isShown());
    }

    @Test
    public void leftSortedOrFailingBeforeTheAnswer() {
        for (int i = 0; i < 6; i++) {
            // Six copies give store 1 the 12 rows passed to the shared check below.
            copyRow("goods", 0, "goodsbasicInfoId", 200 + i);
        }
        signIn("13900000007");
        // 商品和收藏的答案未到，界面已被销毁
        beforeReply(new Runnable() {
            // A screen is built, the collect image tapped, and the screen destroyed while the
            // goods and collect replies are still unanswered.
            public void run() {
                ActivityController<SiteGoodsListActivity> c = Robolectric.buildActivity(SiteGoodsListActivity.class,
                        new Intent().putExtra("storeId", "1")).setup();
                c.get().findViewById(R.id.collStoreImg).performClick();
                destroy(c);
            }
        });
        // 首次没拿到，列表隐藏；换个排序拿到了，列表又显示；第二页没拿到，再滑到底要的还是第二页
        server.failing.add("sp/queryGoodsForStore");
        // The first goods request fails, and the shared check then covers sorting and paging after
        // that failure, expecting 12 rows.
        sortsAndPagesAfterFailures(open("1"), "sp/queryGoodsForStore", 12);
    }
}
