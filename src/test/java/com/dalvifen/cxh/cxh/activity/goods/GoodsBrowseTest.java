/*
 * Exercises goods browsing against the test server: the home screen's banner, categories and
 * two-column hot goods, the category and goods-list screens, search with its on-device history,
 * comments and favourites. Row text is read by asking the adapter for fresh views rather than
 * on-screen children, so off-screen rows count too and list footers are left out. Waits poll these
 * texts until they reach an expected size or exact order. Several tests fail a server path, check
 * the no-network toast, then clear the failure and fetch the same page again, while others use
 * beforeReply to destroy screens or change queries before answers arrive.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.member.GoodsCollectionActivity;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.activity.store.SearchSiteListActivity;
import com.dalvifen.cxh.cxh.activity.store.StoreListActivity;
import com.dalvifen.cxh.cxh.db.SearchDao;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsBrowseTest extends AppTestBase {

    /** 列表各行某个文字控件的内容（不含底部视图） */
    private static List<String> rows(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) return out;
        // A ListView's adapter count includes its footers, so they are subtracted; other adapter
        // views count as is. For example, 10 goods plus one footer gives 11 - 1 = 10.
        int n = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        for (int i = 0; i < n; i++) {
            // A null convertView makes the adapter build a new row each time, so the row need not
            // be on screen.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            // 名称后面跟着的包邮标签不算
            out.add(((TextView) row.findViewById(textId)).getText().toString().replaceFirst("(满[0-9.]+元)?包邮$", ""));
        }
        return out;
    }

    private void waitRows(final AdapterView<?> list, final int textId, final int size) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list, textId).size() == size;
            }
        });
    }

    /**
     * Taps a sort tab and waits until the names equal the expected list exactly; tapping the price
     * tab twice, as done below, expects the reverse order.
     */
    private void waitOrder(Activity a, int tabId, String... names) {
        a.findViewById(tabId).performClick();
        final ListView list = ((PullToRefreshBase<ListView>) a.findViewById(R.id.goodsListFa)).getRefreshableView();
        final List<String> want = Arrays.asList(names);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list, R.id.goodsName).equals(want);
            }
        });
    }

    private static Intent itemClick(Activity a, AdapterView<?> list, int position) {
        // Fires the item click with a freshly built row, then returns the next intent Robolectric
        // recorded for the activity, or null when none was started.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    /** 手指拉动：dy 大于 0 下拉，小于 0 上拉 */
    private void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the finger starts at y=300 and moves in ten equal steps,
        // so dy=400 goes 340, 380 and so on up to 700, then lifts at 300+dy.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
    }

    @Test
    public void homeShowsBannerCategoriesAndPagesHotGoods() {
        final MenuActivity m = start(MenuActivity.class, null);
        final AdapterView<?> one = (AdapterView<?>) m.findViewById(R.id.hotListOne);
        final AdapterView<?> two = (AdapterView<?>) m.findViewById(R.id.hotListTwo);
        // The hot goods are split into two columns of five each.
        waitRows(one, R.id.hotGoodsName, 5);
        assertEquals(5, rows(two, R.id.hotGoodsName).size());
        // 热门按销量：第一位在第二列
        assertEquals("广西百香果", rows(two, R.id.hotGoodsName).get(0));
        // The banner container holds four children once the home data has arrived.
        assertEquals(4, ((ViewGroup) m.findViewById(R.id.bannerWrap)).getChildCount());
        AdapterView<?> cates = (AdapterView<?>) m.findViewById(R.id.cateGoryList);
        assertEquals(Arrays.asList("生鲜水果", "粮油米面", "地方特产", "茶酒饮品", "线下体验店"), rows(cates, R.id.cateName));
        // The first category passes pid 1, while the fifth opens the store list instead of a
        // category.
        assertEquals("1", itemClick(m, cates, 0).getStringExtra("pid"));
        assertEquals(StoreListActivity.class.getName(), itemClick(m, cates, 4).getComponent().getClassName());

        ScrollView sv = ((PullToRefreshBase<ScrollView>) m.findViewById(R.id.scrollFaView)).getRefreshableView();
        // Scrolling to the bottom of the scroll content loads the next hot page: one column goes
        // from 5 to 6 and the other from 5 to 7, three more in all.
        sv.scrollTo(0, sv.getChildAt(0).getHeight() - sv.getHeight());
        waitRows(one, R.id.hotGoodsName, 6);
        assertEquals(7, rows(two, R.id.hotGoodsName).size());
        idleFor(100);
        // A second scroll to the bottom finds nothing more and shows the no-more toast.
        sv.scrollTo(0, sv.getChildAt(0).getHeight() - sv.getHeight());
        assertEquals("没有更多热门商品啦", ShadowToast.getTextOfLatestToast());

        sv.scrollTo(0, 0);
        // A pull-down from the top refreshes the page; the hot column view is replaced, so the
        // wait compares view identity.
        pull(m.findViewById(R.id.scrollFaView), 400);
        // 刷新后热门商品重新生成：第一页 5+5
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return m.findViewById(R.id.hotListOne) != one;
            }
        });
        assertEquals(5, rows((AdapterView<?>) m.findViewById(R.id.hotListOne), R.id.hotGoodsName).size());
    }

    @Test
    public void subCategoriesOpenTheirGoodsList() {
        CategoryActivity c = start(CategoryActivity.class, new Intent().putExtra("pid", "1"));
        AdapterView<?> grid = (AdapterView<?>) c.findViewById(R.id.cateList);
        waitRows(grid, R.id.cateName, 2);
        assertEquals(Arrays.asList("时令水果", "新鲜蔬菜"), rows(grid, R.id.cateName));
        Intent goods = itemClick(c, grid, 0);
        // The sub-category's id travels as goodsCateGoryId to the goods list, whose first row then
        // passes goods id 2.
        assertEquals("11", goods.getStringExtra("goodsCateGoryId"));
        GoodsListActivity g = start(GoodsListActivity.class, goods);
        ListView list = ((PullToRefreshBase<ListView>) g.findViewById(R.id.goodsListFa)).getRefreshableView();
        waitRows(list, R.id.goodsName, 3);
        assertEquals("2", itemClick(g, list, 0).getStringExtra("goodsbasicInfoId"));

        // Pid 11 has no sub-categories, giving the no-category toast and the empty view.
        CategoryActivity none = start(CategoryActivity.class, new Intent().putExtra("pid", "11"));
        waitToast("没有分类");
        assertTrue(none.findViewById(R.id.noHadWrap).isShown());
        // 空的搜索
        final GoodsListActivity empty = start(GoodsListActivity.class, new Intent().putExtra("searchCon", "没有这个"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A search that matches nothing hides the list and shows the empty view.
                return empty.findViewById(R.id.goodsListFa).getVisibility() == View.GONE;
            }
        });
        assertTrue(empty.findViewById(R.id.noHadWrap).isShown());
    }

    @Test
    public void searchKeepsHistoryOnTheDevice() {
        SearchActivity s = start(SearchActivity.class, null);
        s.findViewById(R.id.searchSubmit).performClick();
        // An empty search is refused with a toast.
        assertEquals("搜索的内容不能为空哈", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.searchInputWrap)).setText("广西");
        s.findViewById(R.id.searchSubmit).performClick();
        // The text travels as searchCon, and the next search screen lists it from local history.
        assertEquals("广西", nextStarted(s).getStringExtra("searchCon"));

        SearchActivity again = start(SearchActivity.class, null);
        ViewGroup history = (ViewGroup) again.findViewById(R.id.searchList);
        // The history area holds the saved entry followed by a clear item.
        assertEquals("广西 | 清除历史 | ", texts(history));
        history.getChildAt(0).performClick();
        assertEquals(GoodsListActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // Tapping the clear item removes every history view and empties the SearchDao store.
        history.getChildAt(1).performClick();
        assertEquals(0, history.getChildCount());
        assertTrue(new SearchDao(RuntimeEnvironment.getApplication()).queryAllSearch().isEmpty());
    }

    @Test
    public void searchTypeShopsAndSearchFromGoodsList() {
        SearchActivity s = start(SearchActivity.class, null);
        // The type selector opens a popup; choosing the store item relabels the selector and sends
        // the search to the site search list.
        s.findViewById(R.id.searchTypeView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.storeView).performClick();
        assertEquals("商家", ((TextView) s.findViewById(R.id.searchTypeView)).getText().toString());
        ((EditText) s.findViewById(R.id.searchInputWrap)).setText("容县");
        s.findViewById(R.id.searchSubmit).performClick();
        assertEquals(SearchSiteListActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        // 从商品列表来的搜索把关键字带回去
        SearchActivity back = start(SearchActivity.class, new Intent().putExtra("activity", "goodList"));
        ((EditText) back.findViewById(R.id.searchInputWrap)).setText("容县");
        back.findViewById(R.id.searchSubmit).performClick();
        // Opened with activity=goodList, the screen returns result code 1 and finishes instead of
        // starting another list.
        assertEquals(1, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    @Test
    public void goodsScreensDestroyedBeforeTheirAnswers() {
        // Each screen is built and destroyed before its answer is delivered; the test passes when
        // the late answers cause no crash.
        beforeReply(new Runnable() {
            @Override
            public void run() {
                destroy(Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("pid", "1")).setup());
                destroy(Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("goodsCateGoryId", "1")).setup());
                destroy(Robolectric.buildActivity(GoodsComActivity.class, new Intent().putExtra("goodsbasicInfoId", "1")).setup());
                destroy(Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent().putExtra("goodsbasicInfoId", "1")).setup());
            }
        });
    }

    @Test
    public void goodsListShowsOnlyTheLatestQuery() {
        final GoodsListActivity g = start(GoodsListActivity.class, new Intent().putExtra("searchCon", "没有这个"));
        final View fa = g.findViewById(R.id.goodsListFa);
        final ListView list = ((PullToRefreshBase<ListView>) fa).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fa.getVisibility() == View.GONE;
            }
        });
        g.findViewById(R.id.searchInputWrap).performClick();
        // Feeding result code 1 with searchCon back, as the search screen would, switches the list
        // to that keyword.
        shadowOf(g).receiveResult(nextStarted(g), 1, new Intent().putExtra("searchCon", "五常"));
        waitRows(list, R.id.goodsName, 3);
        assertTrue(fa.isShown());
        // 两次换排序的应答一起到：只显示后一次的
        beforeReply(new Runnable() {
            @Override
            public void run() {
                g.findViewById(R.id.salesVolumeWrap).performClick();
                g.findViewById(R.id.pricesWrapFa).performClick();
            }
        });
        assertEquals(Arrays.asList("山茶油", "五常稻花香大米", "东北长粒香米"), rows(list, R.id.goodsName));
        // 刷新中点旧的行
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // A pull-down refresh, then a tap on a stale row while the refresh is pending;
                // once the answer lands the list still shows three rows.
                pull(fa, 400);
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 20, 0));
                idleFor(500);
            }
        });
        waitRows(list, R.id.goodsName, 3);
    }

    @Test
    public void goodsListSortsAsTheServerOrders() {
        GoodsListActivity g = start(GoodsListActivity.class, new Intent().putExtra("goodsCateGoryId", "1"));
        ListView list = ((PullToRefreshBase<ListView>) g.findViewById(R.id.goodsListFa)).getRefreshableView();
        waitRows(list, R.id.goodsName, 5);
        assertEquals(Arrays.asList("有机小白菜", "广西百香果", "容县沙田柚", "田东香芒", "农家紫薯"), rows(list, R.id.goodsName));
        // Each call taps a tab and waits for this exact order from the server.
        waitOrder(g, R.id.comprehensiveWrap, "广西百香果", "容县沙田柚", "农家紫薯", "田东香芒", "有机小白菜");
        waitOrder(g, R.id.pricesWrapFa, "田东香芒", "广西百香果", "容县沙田柚", "农家紫薯", "有机小白菜");
        waitOrder(g, R.id.pricesWrapFa, "有机小白菜", "农家紫薯", "容县沙田柚", "广西百香果", "田东香芒");
        waitOrder(g, R.id.salesVolumeWrap, "广西百香果", "农家紫薯", "容县沙田柚", "田东香芒", "有机小白菜");
        waitOrder(g, R.id.newsWrap, "有机小白菜", "广西百香果", "容县沙田柚", "田东香芒", "农家紫薯");
    }

    @Test
    public void goodsListByKeywordPagesToTheEnd() {
        // 再上架 8 个时令水果，“生鲜水果”下共 13 个在售商品
        for (int i = 0; i < 8; i++) {
            // deepCopy keeps the stored goods 2 untouched while each copy gets its own id from 100
            // and its own name.
            JsonObject g = server.state.find("goods", "goodsbasicInfoId", "2").deepCopy();
            g.addProperty("goodsbasicInfoId", 100 + i);
            g.addProperty("goodInfoName", "百香果" + i);
            server.state.table("goods").add(g);
        }
        GoodsListActivity g = start(GoodsListActivity.class, new Intent().putExtra("goodsCateGoryId", "1"));
        ListView list = ((PullToRefreshBase<ListView>) g.findViewById(R.id.goodsListFa)).getRefreshableView();
        // The first page holds ten; the failing second-page fetch leaves them and shows the
        // no-network toast.
        waitRows(list, R.id.goodsName, 10);
        server.failing.add("sp/queryGoodsForGoodsCateGory");
        scrollToEnd(list);
        waitToast(g.getString(R.string.noNet));
        server.failing.clear();
        list.setSelection(0);
        idleFor(100);
        scrollToEnd(list); // 没取到的第二页再取一次
        waitRows(list, R.id.goodsName, 13);
        tapLast(list); // 底部“没有更多了”不是商品
        assertNull(nextStarted(g));
        // 换关键字（POST 搜索）：产地或店名含“五常”
        g.findViewById(R.id.searchInputWrap).performClick();
        // The keyword search brings back three matches, among them the oil item.
        shadowOf(g).receiveResult(nextStarted(g), 1, new Intent().putExtra("searchCon", "五常"));
        waitRows(list, R.id.goodsName, 3);
        assertTrue(rows(list, R.id.goodsName).contains("山茶油"));
    }

    @Test
    public void allCommentsPageByFifteen() {
        GoodsComActivity c = start(GoodsComActivity.class, new Intent().putExtra("goodsbasicInfoId", "1"));
        View fa = c.findViewById(R.id.comListFa);
        ListView list = ((PullToRefreshBase<ListView>) fa).getRefreshableView();
        // Comments come fifteen to a page, while the header shows the total of 18.
        waitRows(list, R.id.comConWrap, 15);
        assertEquals("18条", ((TextView) c.findViewById(R.id.allRowWrap)).getText().toString());
        scrollToEnd(list);
        idleFor(100);
        // Pulling up by 400 at the end loads the last three, and the container's scroll offset
        // returns to 0.
        pull(fa, -400);
        waitRows(list, R.id.comConWrap, 18);
        assertEquals(0, fa.getScrollY()); // 底部“加载中”收起

        // 第一页没拿到，再上拉
        server.failing.add("pl/queryGoodsComment");
        GoodsComActivity failed = start(GoodsComActivity.class, new Intent().putExtra("goodsbasicInfoId", "1"));
        waitToast(failed.getString(R.string.noNet));
        pull(failed.findViewById(R.id.comListFa), -400);
        // With the first page failed, a pull-up at once shows the no-more toast.
        assertEquals("已经木有更多的评论了", ShadowToast.getTextOfLatestToast());

        // The literal id "null" leaves the comment list hidden.
        GoodsComActivity none = start(GoodsComActivity.class, new Intent().putExtra("goodsbasicInfoId", "null"));
        assertEquals(View.GONE, none.findViewById(R.id.comListFa).getVisibility());
    }
    @Test
    public void favouritesListPagesRemovesAndOpens() {
        // signIn hands back the member whose id keys the collections added below.
        int memberId = signIn("13900000001").getMemberId();
        final GoodsCollectionActivity empty = start(GoodsCollectionActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no collections yet the empty view appears.
                return empty.findViewById(R.id.noHadWrap).getVisibility() == View.VISIBLE;
            }
        });
        // 先后收藏了 11 个商品
        for (int id : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12}) {
            JsonObject c = new JsonObject();
            // nextId supplies a fresh collection id for each row.
            c.addProperty("collectionId", server.state.nextId());
            c.addProperty("memberId", memberId);
            c.addProperty("goodsbasicInfoId", id);
            c.addProperty("storeId", 1);
            server.state.table("collections").add(c);
        }
        GoodsCollectionActivity a = start(GoodsCollectionActivity.class, null);
        ListView list = ((PullToRefreshBase<ListView>) a.findViewById(R.id.goodsListFa)).getRefreshableView();
        waitRows(list, R.id.goodsName, 10);
        assertEquals("六堡茶", rows(list, R.id.goodsName).get(0));
        server.failing.add("collection/queryMemberCollection");
        scrollToEnd(list);
        waitToast(a.getString(R.string.noNet));
        // Rows already loaded stay shown after the failed page.
        assertTrue(a.findViewById(R.id.goodsListFa).isShown()); // 已有的收藏还在
        server.failing.clear();
        list.setSelection(0);
        idleFor(100);
        scrollToEnd(list);
        waitRows(list, R.id.goodsName, 11);
        tapLast(list);
        assertNull(nextStarted(a));

        // Deleting row 0 through its popup's confirm drops one collection on the server, and row 0
        // then is goods 10, added just before goods 12.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteImg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.yesWrap).performClick();
        waitRows(list, R.id.goodsName, 10);
        assertEquals(10, server.state.where("collections", "memberId", "" + memberId).size());
        assertEquals("10", itemClick(a, list, 0).getStringExtra("goodsbasicInfoId"));
    }

    @Test
    public void favouritesScreenGoneBeforeAnswer() {
        signIn("13900000001");
        // 如屏幕旋转：界面销毁后应答才到，不应崩溃
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // Built and destroyed inside beforeReply, so its favourites answer arrives only
                // after the screen is gone.
                destroy(Robolectric.buildActivity(GoodsCollectionActivity.class).setup());
            }
        });
    }
}
