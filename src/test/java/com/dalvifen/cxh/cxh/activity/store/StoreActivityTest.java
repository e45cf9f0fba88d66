/*
 * These tests drive the offline experience-store screens in Robolectric: the store list, one
 * store's page with paged goods and a dial button, a goods detail inside a store, and what happens
 * when answers fail or a screen is closed early. Each test first shapes the server data by copying
 * rows, clearing a table or adding a path to server.failing. It then starts an activity and waits
 * for rows, texts or toasts before asserting. The intent caught with nextStarted is passed on to
 * start the next screen, so list, store page and details are linked by the extras the app itself
 * puts in.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 线下体验店：列表、店铺页（商品分页、拨号）、店内商品详情 */
public class StoreActivityTest extends StoreTestBase {

    @Test
    public void storeListStorePageAndGoods() {
        // Ten copies of goods row 0 get foodIds 100 to 109 and names 柚子0 to 柚子9; the waits below
        // expect 13 goods in all, a first page of 10 and a second page of 3.
        for (int i = 0; i < 10; i++) {
            copyRow("testingStoreGoods", 0, "foodId", 100 + i, "foodName", "柚子" + i);
        }
        StoreListActivity stores = start(StoreListActivity.class, null);
        ListView storeList = ((PullToRefreshListView) stores.findViewById(R.id.storesListFa)).getRefreshableView();
        // The store list shows 3 stores; the first row is expected to open store "1".
        waitRows(storeList, 3);
        assertTrue(texts(storeList).contains("城乡惠容县体验店"));
        // row() scrolls position 0 into view and returns its laid-out view, which performItemClick
        // needs.
        storeList.performItemClick(row(storeList, 0), 0, 0);
        Intent open = nextStarted(stores);
        assertEquals("1", open.getStringExtra("testStoreId"));

        StoreActivity store = start(StoreActivity.class, open);
        waitText(store, "地址：容州镇人民路1号");
        waitText(store, "营业时间：08:00-21:00");
        ListView goods = (ListView) store.findViewById(R.id.goodsList);
        waitRows(goods, 10);
        PullToRefreshScrollView pull = (PullToRefreshScrollView) store.findViewById(R.id.scrollFaView);
        ScrollView sv = pull.getRefreshableView();
        // Each pull-up here is preceded by scrolling the inner view down by its content's height,
        // which puts it at the bottom.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        pullUp(pull);
        waitRows(goods, 13);
        assertEquals(0, pull.getScrollY()); // 加载完底部复位
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        pullUp(pull);
        // The 13 rows are already loaded, so this third pull-up has nothing left to load.
        waitToast("没有更多商品啦");

        store.findViewById(R.id.telViewWrap).performClick();
        Intent dial = nextStarted(store);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0775-5311111", dial.getDataString());

        // Position 12 is the 13th and last row; the test takes child 12 directly rather than going
        // through row().
        goods.performItemClick(goods.getChildAt(12), 12, 0);
        Intent detail = nextStarted(store);
        StoreGoodsDetailsActivity d = start(StoreGoodsDetailsActivity.class, detail);
        // The last row is the tenth copy, 柚子9; its price comes from the copied row 0, because
        // copyRow changed only foodId and name.
        assertEquals("柚子9", ((TextView) d.findViewById(R.id.goodsNameView)).getText().toString());
        assertEquals("容州镇人民路1号", ((TextView) d.findViewById(R.id.goodsFromView)).getText().toString());
        assertEquals("￥12.0", ((TextView) d.findViewById(R.id.goodsPriceView)).getText().toString());
    }

    @Test
    public void unknownStoreAndStoreWithoutGoods() {
        // 没有这家店：店铺信息连不上，商品答"参数为空"
        StoreActivity store = start(StoreActivity.class, new Intent().putExtra("testStoreId", "99"));
        waitShown(store, R.id.noHadWrap);
        assertTrue(ShadowToast.showedToast("参数不正确"));
        // The connection-failure toast is polled for with waitUntil rather than checked at once
        // like the toast above.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("连接服务器失败，请稍后再试");
            }
        });
        // 店里没有商品：只显示"暂无"，不提示
        server.state.table("testingStoreGoods").clear();
        // The toast reset makes the zero-toast check below count only what store 3 shows.
        ShadowToast.reset();
        StoreActivity empty = start(StoreActivity.class, new Intent().putExtra("testStoreId", "3"));
        waitShown(empty, R.id.noHadWrap);
        waitText(empty, "城乡惠桂林体验店");
        assertEquals(View.GONE, empty.findViewById(R.id.goodsList).getVisibility());
        // A store that exists but has no goods shows only the empty view, with no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void storeListPulledOrLeftBeforeTheAnswerAndAFailedPage() {
        // Eight copies of store row 0 with ids 100 to 107 give 11 stores: a first page of 10, then
        // 1 more.
        for (int i = 0; i < 8; i++) {
            copyRow("testingStores", 0, "testStoreId", 100 + i);
        }
        // The activity is kept in a one-element array because the anonymous Runnable cannot assign
        // a local variable.
        final StoreListActivity[] a = new StoreListActivity[1];
        beforeReply(new Runnable() {
            public void run() {
                // A store list and a store page are set up and destroyed at once; the later steps
                // must still pass after these screens are gone.
                destroy(Robolectric.buildActivity(StoreListActivity.class).setup());
                destroy(Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("testStoreId", "1")).setup());
                a[0] = Robolectric.buildActivity(StoreListActivity.class).setup().get();
                pullUp(a[0].findViewById(R.id.storesListFa)); // 首个答案未到就上拉
            }
        });
        // A pull-up made before the first page arrives ends with the no-more-stores toast.
        waitToast("已经木有更多的体验店了");
        refreshesAndPagesAfterAFailure(a[0], "tsF/getAllTestingStore");
    }

    @Test
    public void storePagePulledAfterFailedAnswers() {
        // 首页商品没拿到就上拉
        server.failing.add("tsF/getFoodByTestStoreId");
        StoreActivity none = start(StoreActivity.class, new Intent().putExtra("testStoreId", "1"));
        waitShown(none, R.id.noHadWrap);
        PullToRefreshScrollView pull = (PullToRefreshScrollView) none.findViewById(R.id.scrollFaView);
        ScrollView sv = pull.getRefreshableView();
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        pullUp(pull);
        waitToast("没有更多商品啦");
        // 第二页没拿到：已有的商品还在，再上拉要的还是第二页
        server.failing.clear();
        for (int i = 0; i < 10; i++) {
            // After the failure is cleared, 10 copies again make 13 goods: 10 on the first page
            // and 3 on the second.
            copyRow("testingStoreGoods", 0, "foodId", 100 + i);
        }
        StoreActivity store = start(StoreActivity.class, new Intent().putExtra("testStoreId", "1"));
        ListView goods = (ListView) store.findViewById(R.id.goodsList);
        waitRows(goods, 10);
        pull = (PullToRefreshScrollView) store.findViewById(R.id.scrollFaView);
        sv = pull.getRefreshableView();
        // Only the second page fails here; the first 10 rows are already shown.
        server.failing.add("tsF/getFoodByTestStoreId");
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        pullUp(pull);
        waitToast("连接服务器失败，请稍后再试");
        assertEquals(View.VISIBLE, goods.getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.noHadWrap).getVisibility());
        server.failing.clear();
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        // The retry must ask for page 2 again: it reaches 13 rows (10 + 3). Had the failed attempt
        // moved on to page 3, that page would be empty and the list would stay at 10.
        pullUp(pull);
        waitRows(goods, 13);
    }

    /**
     * This polls until the view with that id is VISIBLE.
     */
    private void waitShown(final Activity a, final int id) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }
}
