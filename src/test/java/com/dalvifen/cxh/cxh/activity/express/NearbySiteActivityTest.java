/*
 * Checks the nearby-site list: it loads ten sites, loads two more once the last row is selected,
 * and a tap on a row's store control starts the site-goods screen with that store's id and name. A
 * second test fails the store-list path during the page-two load, then scrolls away and back to
 * confirm the same page is asked for again.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.content.Intent;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class NearbySiteActivityTest extends AppTestBase {

    private void waitCount(final ListView lv, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter().getCount() == n;
            }
        });
        // The short idle lets the layout settle before the test reads rows.
        idleFor(100);
    }

    @Test
    public void sitesListPagesAndOpenASite() {
        NearbySiteActivity a = start(NearbySiteActivity.class, null);
        final ListView lv = (ListView) a.findViewById(R.id.siteListView);
        waitCount(lv, 10);
        waitText(a, "容县农家店");
        waitText(a, "地址：");

        // 滑到底加载第二页
        lv.setSelection(9);
        idleFor(100);
        waitCount(lv, 12);

        lv.setSelection(0);
        idleFor(100);
        lv.getChildAt(0).findViewById(R.id.goStoreView).performClick();
        Intent next = nextStarted(a);
        assertEquals(SiteGoodsListActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 is store 1, so its id and name travel as extras.
        assertEquals("1", next.getStringExtra("storeId"));
        assertEquals("容县农家店", next.getStringExtra("storeName"));
    }

    @Test
    public void aFailedPageIsAskedForAgain() {
        NearbySiteActivity a = start(NearbySiteActivity.class, null);
        ListView lv = (ListView) a.findViewById(R.id.siteListView);
        waitCount(lv, 10);
        server.failing.add("store/queryStoreList");
        lv.setSelection(9);
        waitToast(a.getString(R.string.noNet));
        server.failing.clear();
        // Scrolling back to the top and down to the end again is what asks for the failed page
        // again.
        lv.setSelection(0);
        idleFor(100);
        lv.setSelection(9);
        idleFor(100);
        waitCount(lv, 12);
    }
}
