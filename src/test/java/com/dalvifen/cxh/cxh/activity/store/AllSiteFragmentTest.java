/*
 * Exercises the all-sites tab of MenuActivity: its paged store list, opening a store's goods page,
 * and pull-to-refresh. It also covers failed store-list requests and a page the app cannot read.
 * Each test switches to the tab first and then waits for rows, because the list fills
 * asynchronously.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 全部站点（MenuActivity 的站点标签页） */
public class AllSiteFragmentTest extends StoreTestBase {

    @Test
    public void allSitesPageAndOpenSite() {
        final MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.allSiteWrap).performClick();
        // The list view exists only after the tab switch has inflated its page, so wait for it
        // before casting.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.siteListFa) != null;
            }
        });
        ListView list = ((PullToRefreshListView) menu.findViewById(R.id.siteListFa)).getRefreshableView();
        // The first page gives 10 rows, and scrolling to the end loads the remaining 2.
        waitRows(list, 10);
        scrollToEnd(list);
        waitRows(list, 12);

        TextView name = (TextView) row(list, 11).findViewById(R.id.storeNameView);
        String shown = name.getText().toString();
        // Row 11's go button must pass that row's name and the storeId of the twelfth stores row,
        // which ties list order to table order.
        row(list, 11).findViewById(R.id.goStoreView).performClick();
        Intent next = nextStarted(menu);
        assertEquals(SiteGoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shown, next.getStringExtra("storeName"));
        assertEquals(server.state.table("stores").get(11).get("storeId").getAsString(), next.getStringExtra("storeId"));
    }

    @Test
    public void refreshAndFailedLoads() {
        MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.allSiteWrap).performClick();
        // Gives the tab time to inflate before its list is looked up without waiting.
        idleFor(100);
        final PullToRefreshListView pull = (PullToRefreshListView) menu.findViewById(R.id.siteListFa);
        final ListView list = pull.getRefreshableView();
        waitRows(list, 10);
        // 下拉刷新，应答到来前点还显示着的店铺
        beforeReply(new Runnable() {
            @Override
            public void run() {
                pullDown(pull);
                idleFor(100);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View go = list.getChildAt(i).findViewById(R.id.goStoreView);
                    if (go != null) go.performClick();
                }
            }
        });
        waitRows(list, 10);

        // 加载更多失败后再滑到底：加载的仍是第2页
        server.failing.add("store/queryStoreList");
        // After a failed page load, scrolling up half a screen and back reaches the end again.
        // Reaching 12 rows shows the retry asked for page 2 again rather than skipping it.
        scrollToEnd(list);
        waitToast("连接服务器失败，请稍后再试");
        server.failing.clear();
        list.scrollListBy(-list.getHeight() / 2);
        scrollToEnd(list);
        waitRows(list, 12);

        // 刷新失败：列表仍在，可以再下拉重试
        list.setSelection(0);
        idleFor(100);
        // Clears earlier toasts so the wait below matches the refresh failure, not the earlier
        // paging failure.
        ShadowToast.reset();
        server.failing.add("store/queryStoreList");
        pullDown(pull);
        waitToast("连接服务器失败，请稍后再试");
        assertTrue(pull.isShown());
        server.failing.clear();
        pullDown(pull);
        waitRows(list, 10);
    }

    @Test
    public void storePageTheAppCannotReadCountsAsFailed() {
        // Adds a copy of the first store with its storeId overwritten. The page holding it is
        // expected to be treated like a connection failure.
        copyRow("stores", 0, "storeId", "");
        MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.allSiteWrap).performClick();
        idleFor(100);
        ListView list = ((PullToRefreshListView) menu.findViewById(R.id.siteListFa)).getRefreshableView();
        waitRows(list, 10);
        scrollToEnd(list);
        waitToast("连接服务器失败，请稍后再试");
    }
}
