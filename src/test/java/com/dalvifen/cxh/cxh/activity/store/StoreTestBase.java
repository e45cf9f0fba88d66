/*
 * Shared steps for the store-area tests. waitRows and row read a ListView: the first counts
 * adapter rows without footers, the second scrolls a position into view and maps it to its child.
 * copyRow appends edited copies of table rows on the server. Two scenario methods replay a failed
 * load and its recovery: one for a sortable goods list (goodsListFa), one for the store list
 * (storesListFa). Both toggle server.failing themselves and leave it cleared.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * 描述：本区（站点、体验店）测试共用的操作：等待列表行数、往替身服务器添数据、商品列表失败后的排序与翻页、体验店列表的刷新与失败后的翻页。
 */
public abstract class StoreTestBase extends AppTestBase {

    /**
     * 首次没拿到（path 失败中）之后：换个排序拿到了，列表又显示；换排序、答案未到时旧行已清掉；
     * 第二页没拿到，再滑到底要的还是第二页，共 rowsWithSecondPage 行
     */
    protected void sortsAndPagesAfterFailures(final Activity a, String path, int rowsWithSecondPage) {
        // Precondition: the caller made path fail before starting the activity, so the first load
        // ends with the noNet toast.
        waitToast(a.getString(R.string.noNet));
        server.failing.clear();
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.goodsListFa)).getRefreshableView();
        // Once failures are cleared, tapping the comprehensive sort loads page 1 again, 10 rows.
        a.findViewById(R.id.comprehensiveWrap).performClick();
        waitRows(list, 10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.goodsListFa).getVisibility());
        beforeReply(new Runnable() {
            public void run() {
                a.findViewById(R.id.newsWrap).performClick();
                // Subtracting footers leaves 0, so the old rows are gone as soon as the sort is
                // switched.
                assertEquals(0, list.getCount() - list.getFooterViewsCount());
            }
        });
        waitRows(list, 10);
        ShadowToast.reset();
        // Only the next page fails; the 10 loaded rows stay.
        server.failing.add(path);
        scrollToEnd(list);
        waitToast(a.getString(R.string.noNet));
        server.failing.clear();
        // The list jumps back to the top first, so the next scrollToEnd is a fresh move to the
        // end.
        list.setSelection(0);
        scrollToEnd(list);
        // In the wholesale test rowsWithSecondPage is 11: the 10 rows kept plus the 1 row of page
        // 2.
        waitRows(list, rowsWithSecondPage);
    }

    /**
     * 体验店列表（storesListFa）：下拉刷新、答案未到时旧行已清掉；第二页（path）没拿到，列表还在，再上拉要的还是第二页，共 11 行
     */
    protected void refreshesAndPagesAfterAFailure(Activity a, String path) {
        final PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.storesListFa);
        final ListView list = pull.getRefreshableView();
        waitRows(list, 10);
        beforeReply(new Runnable() {
            public void run() {
                pullDown(pull);
                // While the refresh runs, the adapter is null and no row views remain.
                assertNull(list.getAdapter());
                assertEquals(0, list.getChildCount());
            }
        });
        waitRows(list, 10);
        server.failing.add(path);
        scrollToEnd(list);
        pullUp(pull);
        waitToast("连接服务器失败，请稍后再试");
        assertEquals(View.VISIBLE, pull.getVisibility());
        server.failing.clear();
        scrollToEnd(list);
        pullUp(pull);
        // The retry fetches page 2 again: 10 + 1 = 11 rows.
        waitRows(list, 11);
    }

    /** 等待列表适配器有 n 行 */
    protected void waitRows(final ListView list, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount includes footer views such as "no more". For example, 11 goods plus one
                // footer gives 12, minus 1 = 11.
                return list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == n;
            }
        });
        // The short idle after the count matches lets layout run before callers read row views.
        idleFor(100);
    }

    /** 列表第 pos 行（已排版在屏幕上的那一个视图） */
    protected View row(ListView list, int pos) {
        list.setSelection(pos);
        idleFor(100);
        // Child views are indexed from the first visible position. For pos 12 with first visible
        // 8, the child is 4.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** 替身服务器里复制一行数据并改掉 id 等字段 */
    protected JsonObject copyRow(String table, int index, Object... keyValues) {
        // deepCopy keeps the edits off the source row. An out-of-range index throws.
        JsonObject r = server.state.table(table).get(index).deepCopy();
        // keyValues are key/value pairs; an odd count fails at keyValues[i + 1]. Numbers stay
        // numeric, and anything else is stored as its String.valueOf text (null becomes "null").
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) r.addProperty((String) keyValues[i], (Number) v);
            else r.addProperty((String) keyValues[i], String.valueOf(v));
        }
        server.state.table(table).add(r);
        return r;
    }
}
