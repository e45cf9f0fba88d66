/*
 * These tests cover the wholesale goods list for a signed-in member. It shows member prices and
 * capped popularity and sales counts, and it pages with a footer that is not a goods row. A price
 * sort orders by member price, and a row opens GoodsDetailsActivity with a "wholesale" extra. A
 * guest gets an empty result and is sent to login from the cart icon. The failure and sorting
 * steps reuse sortsAndPagesAfterFailures.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 批发商品：会员价、人气/销量上限、分页，行进入批发模式的商品详情 */
public class WholesaleGoodsListActivityTest extends StoreTestBase {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void memberPricesPagingAndWholesaleDetails() {
        // openDetail 12000 on this row and salesCount 12000 on the next both show as 9999+, so
        // counts above 9999 are capped. The later addTime puts this row first (row 0) and the
        // 2030-01-01 row second.
        copyRow("goods", 0, "goodsbasicInfoId", 300, "goodInfoName", "人气批发柚", "openDetail", 12000, "salesCount", 5, "addTime", "2030-01-02 00:00:00");
        copyRow("goods", 0, "goodsbasicInfoId", 301, "goodInfoName", "热销批发柚", "openDetail", 7, "salesCount", 12000, "addTime", "2030-01-01 00:00:00");
        // Four more copies make 11 goods: 10 on the first page and 1 after scrolling to the end.
        for (int i = 0; i < 4; i++) {
            copyRow("goods", 0, "goodsbasicInfoId", 310 + i, "goodInfoName", "批发柚" + i);
        }
        signIn("13900000003");
        WholesaleGoodsListActivity a = start(WholesaleGoodsListActivity.class, null);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.goodsListFa)).getRefreshableView();
        waitRows(list, 10);
        View first = row(list, 0);
        assertTrue(text(first, R.id.goodsName).startsWith("人气批发柚"));
        assertEquals("￥10.5", text(first, R.id.goodsPrice));
        assertEquals("人气 9999+", text(first, R.id.openDetailsWrap));
        assertEquals("销量 5", text(first, R.id.salesVolumeWrap));
        View second = row(list, 1);
        assertEquals("人气 7", text(second, R.id.openDetailsWrap));
        assertEquals("销量 9999+", text(second, R.id.salesVolumeWrap));
        scrollToEnd(list);
        waitRows(list, 11);
        // The last child is the footer; tapping it must start nothing, so nextStarted gives null.
        tapLast(list); // 底部“没有更多了”不是商品
        assertNull(nextStarted(a));

        // 价格倒序按会员价
        a.findViewById(R.id.pricesWrapFa).performClick();
        waitRows(list, 10);
        assertEquals("￥70.0", text(row(list, 1), R.id.goodsPrice));
        assertEquals("￥78.0", text(row(list, 0), R.id.goodsPrice));

        list.performItemClick(row(list, 0), 0, 0);
        Intent detail = nextStarted(a);
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // After the price sort, row 0 is seeded goods 12, not one of the copies.
        assertEquals("12", detail.getStringExtra("goodsbasicInfoId"));
        assertEquals("wholesale", detail.getStringExtra("wholesale"));
    }

    @Test
    public void guestGetsNoGoods() {
        // Without signIn, the list answers with nothing: a toast, the list hidden and the empty
        // view shown.
        WholesaleGoodsListActivity a = start(WholesaleGoodsListActivity.class, null);
        waitToast("没有找到任何相关商品");
        assertEquals(View.GONE, a.findViewById(R.id.goodsListFa).getVisibility());
        assertTrue(a.findViewById(R.id.noHadWrap).isShown());
        a.findViewById(R.id.toCartImg).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void leftSortedOrFailingBeforeTheAnswer() {
        // Six copies again make 11 goods (10 + 1), the count passed below.
        for (int i = 0; i < 6; i++) {
            copyRow("goods", 0, "goodsbasicInfoId", 310 + i, "goodInfoName", "批发柚" + i);
        }
        signIn("13900000008");
        beforeReply(new Runnable() {
            public void run() {
                // A screen set up and destroyed at once; the test continues after it is gone.
                destroy(Robolectric.buildActivity(WholesaleGoodsListActivity.class).setup());
            }
        });
        // 首次没拿到，列表隐藏；换个排序拿到了，列表又显示；第二页没拿到，再滑到底要的还是第二页
        server.failing.add("wholesa/queryWholesaleGoodsByMemberId");
        sortsAndPagesAfterFailures(start(WholesaleGoodsListActivity.class, null), "wholesa/queryWholesaleGoodsByMemberId", 11);
    }
}
