package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** 全部站点（MenuActivity 的站点标签页） */
public class AllSiteFragmentTest extends StoreTestBase {

    @Test
    public void allSitesPageAndOpenSite() {
        final MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.allSiteWrap).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.siteListFa) != null;
            }
        });
        ListView list = ((PullToRefreshListView) menu.findViewById(R.id.siteListFa)).getRefreshableView();
        waitRows(list, 10);
        scrollToEnd(list);
        waitRows(list, 12);

        TextView name = (TextView) row(list, 11).findViewById(R.id.storeNameView);
        String shown = name.getText().toString();
        row(list, 11).findViewById(R.id.goStoreView).performClick();
        Intent next = nextStarted(menu);
        assertEquals(SiteGoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shown, next.getStringExtra("storeName"));
        assertEquals(server.state.table("stores").get(11).get("storeId").getAsString(), next.getStringExtra("storeId"));
    }
}
