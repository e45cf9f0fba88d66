package com.dalvifen.cxh.cxh.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderActivityTest extends OrderTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void memberTabRowsOpenPagedListsAndBadgesCountStates() {
        signIn("13900000001");
        for (int i = 0; i < 6; i++) placeOne(1, 1);
        String paid = placeOne(2, 1);
        payNotify(paid);
        String shipped = placeOne(5, 1);
        payNotify(shipped);
        ship(shipped);

        final MenuActivity menu = start(MenuActivity.class, null);
        menu.findViewById(R.id.memberWrap).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.order_1_NumWrap).getVisibility() == View.VISIBLE
                        && menu.findViewById(R.id.order_3_NumWrap).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("6", text(menu.getWindow().getDecorView(), R.id.order_1_NumWrap));
        assertEquals("1", text(menu.getWindow().getDecorView(), R.id.order_2_NumWrap));
        assertEquals("1", text(menu.getWindow().getDecorView(), R.id.order_3_NumWrap));
        assertEquals(View.GONE, menu.findViewById(R.id.order_4_NumWrap).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.orderReturnNumView).getVisibility());

        menu.findViewById(R.id.order_1_wrap).performClick();
        Intent next = nextStarted(menu);
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("orderType"));

        final OrderActivity list = openList("1");
        assertEquals("待付款订单", text(list.getWindow().getDecorView(), R.id.titleWrap));
        assertEquals(5, list.list.size());
        // 滑到底部加载下一页
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.orderListFa)).getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.list.size() == 6;
            }
        });
        assertTrue(texts(list.getWindow().getDecorView()).contains("待付款"));
    }
}
