/*
 * Tests the merchant search screen, which takes its query from the searchCon extra and pages
 * results from store/searchStore. Tests seed 24 extra matching stores by copying the first stores
 * row. They then check paging, opening a site, and the empty-result state. They also check
 * requests overtaken by destroy, refresh or failure.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 搜索商家：分页、进入站点 */
public class SearchSiteListActivityTest extends StoreTestBase {

    /** 同一次滑动里列表连着排两次版（两帧），各报一次滚到底 */
    private void flingToEnd(ListView list) {
        // Each pass jumps to the last row and forces a measure and layout at the current size. Two
        // scrolled-to-end reports therefore reach the list within one gesture, as in two frames of
        // a fling.
        for (int i = 0; i < 2; i++) {
            list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
    }

    @Test
    public void searchPagesAndOpensSite() {
        for (int i = 0; i < 24; i++) {
            // Copies named 鲜果铺0 to 鲜果铺23 with ids 100 to 123.
            copyRow("stores", 0, "storeId", 100 + i, "storeName", "鲜果铺" + i);
        }
        SearchSiteListActivity search = start(SearchSiteListActivity.class, new Intent().putExtra("searchCon", "鲜果"));
        assertEquals("搜索商家", ((TextView) search.findViewById(R.id.titleView)).getText().toString());
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.siteListFa)).getRefreshableView();
        waitRows(list, 10);
        flingToEnd(list);
        // After the double report the list grows only to 20, and the footer still shows loading,
        // so the second report did not ask for another page.
        waitRows(list, 20);
        assertTrue(texts(list).contains("正在加载更多..."));   // 只多要了一页
        scrollToEnd(list);
        // Pages of 10 give 10, 20, then 25 rows, and the no-more footer sits at position 25, just
        // past the last store.
        waitRows(list, 25);
        assertTrue(texts(row(list, 25)).contains("没有更多了"));

        // Row 24 is the last store, 鲜果铺23, so its extras carry id 123.
        View last = row(list, 24);
        assertEquals("鲜果铺23", ((TextView) last.findViewById(R.id.storeNameView)).getText().toString());
        last.findViewById(R.id.goStoreView).performClick();
        Intent next = nextStarted(search);
        assertEquals(SiteGoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123", next.getStringExtra("storeId"));
        assertEquals("鲜果铺23", next.getStringExtra("storeName"));
        assertEquals("广西壮族自治区玉林市容县容州镇城东路8号", next.getStringExtra("storeAddress"));
    }

    @Test
    public void noMatchHidesListAndSearchBoxGoesBack() {
        final SearchSiteListActivity search = start(SearchSiteListActivity.class, new Intent().putExtra("searchCon", "没有这家"));
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.loadingWrap).getVisibility() == View.GONE;
            }
        });
        // No match hides the list and shows the no-result view instead.
        assertEquals(View.GONE, search.findViewById(R.id.siteListFa).getVisibility());
        assertTrue(search.findViewById(R.id.noHadWrap).isShown());
        // Tapping the search box closes this screen rather than editing in place.
        search.findViewById(R.id.searchInputWrap).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void leftRefreshedOrFailingBeforeTheAnswer() {
        for (int i = 0; i < 24; i++) {
            copyRow("stores", 0, "storeId", 100 + i, "storeName", "鲜果铺" + i);
        }
        final Intent find = new Intent().putExtra("searchCon", "鲜果");
        // A screen destroyed before its first reply must not disturb the screen started next.
        beforeReply(new Runnable() {
            public void run() {
                destroy(Robolectric.buildActivity(SearchSiteListActivity.class, find).setup());
            }
        });
        SearchSiteListActivity search = start(SearchSiteListActivity.class, find);
        final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.siteListFa);
        final ListView list = pull.getRefreshableView();
        waitRows(list, 10);
        // 下拉刷新、答案未到：旧行已清掉
        beforeReply(new Runnable() {
            public void run() {
                // Right after pulling down, before the reply arrives, the list holds no data rows,
                // only footers.
                pullDown(pull);
                assertEquals(0, list.getCount() - list.getFooterViewsCount());
            }
        });
        waitRows(list, 10);
        // 第二页没拿到，再滑到底要的还是第二页
        server.failing.add("store/searchStore");
        // Page 2 fails once. Scrolling from the top to the end again must still fetch page 2,
        // reaching 20 rows.
        scrollToEnd(list);
        waitToast("连接服务器失败，请稍后再试");
        server.failing.clear();
        list.setSelection(0);
        scrollToEnd(list);
        waitRows(list, 20);
    }
}
