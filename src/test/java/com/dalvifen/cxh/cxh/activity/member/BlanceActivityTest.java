/*
 * Tests the balance history screen. The screen loads pages of records into a pull-to-refresh list,
 * filters them by type through a popup, loads the next page on a pull up and resets to all types
 * on a pull down. Member 1's seeded data gives four records, newest first, and the waits here show
 * pages of 10 rows. The withdraw button forwards the balance extra to WithdrawalsActivity.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.MemberApi;

import static org.junit.Assert.assertEquals;

public class BlanceActivityTest extends MemberTestBase {

    private BlanceActivity open() {
        // Signs in member 1 and passes "100.0" as the blance extra, which the screen shows
        // unchanged.
        member1();
        return start(BlanceActivity.class, new Intent().putExtra("blance", "100.0"));
    }

    private void waitRows(ListView list, int n) {
        // With old set to null, any non-null adapter that has n rows ends the wait.
        waitRows(list, null, n);
    }

    @Test
    public void recordsFilteredByTypeAndWithdrawButton() {
        BlanceActivity a = open();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.historyListFa)).getRefreshableView();
        // Member 1 has four seeded records; the newest (the 2024-03-05 withdrawal) is first and
        // the +100.0 record is last.
        waitRows(list, 4);
        assertEquals("100.0", text(a, R.id.nowBlanceView));
        assertEquals("余额明细-全部", text(a, R.id.screenTitleView));
        // 新的在前
        assertEquals("提现扣除", row(list, 0, R.id.widthdrawalsDetails));
        assertEquals("-20.0", row(list, 0, R.id.widthdrawalsNum));
        assertEquals("2024-03-05 16:00:00", row(list, 0, R.id.widthdrawalsTimeWrap));
        assertEquals("+100.0", row(list, 3, R.id.widthdrawalsNum));

        a.findViewById(R.id.screenView).performClick();
        popup().findViewById(R.id.withKcWrap).performClick();
        // The withdrawal filter leaves two of the four records.
        waitRows(list, 2);
        assertEquals("余额明细-提现扣除", text(a, R.id.screenTitleView));
        assertEquals("提现扣除", row(list, 1, R.id.widthdrawalsDetails));

        a.findViewById(R.id.screenView).performClick();
        popup().findViewById(R.id.orderKcWrap).performClick();
        // No records match the order-deduction filter, and the list is hidden instead of showing
        // zero rows.
        waitHidden(a.findViewById(R.id.historyListFa));
        // 再选全部：列表重新显示
        a.findViewById(R.id.screenView).performClick();
        popup().findViewById(R.id.allWrap).performClick();
        waitRows(list, 4);
        // Choosing all again refills the list and makes it visible again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.historyListFa).getVisibility());

        a.findViewById(R.id.withdrawCashView).performClick();
        Intent next = nextStarted(a);
        assertEquals(WithdrawalsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100.0", next.getStringExtra("blance"));
    }

    @Test
    public void loadingMoreKeepsTheChosenType() {
        JsonObject m = server.state.find("members", "memberId", "1");
        // Adds 12 system-gift records of 1.5 each, so member 1 has 16 records: 13 of type 2 and 3
        // of other types.
        for (int i = 0; i < 12; i++) MemberApi.record(server.state, m, 1.5, "2", "系统赠送");
        BlanceActivity a = open();
        PullToRefreshListView fa = (PullToRefreshListView) a.findViewById(R.id.historyListFa);
        ListView list = fa.getRefreshableView();
        waitRows(list, 10);

        a.findViewById(R.id.screenView).performClick();
        // The current adapter is kept so the wait can tell the filtered result apart from the
        // existing 10-row page.
        Object old = list.getAdapter();
        popup().findViewById(R.id.systemGetWrap).performClick();
        waitRows(list, old, 10);
        assertEquals("+1.5", row(list, 0, R.id.widthdrawalsNum));
        pull(fa, true);
        // 13 rows are the 12 added gifts plus member 1's seeded +100.0 gift, which is last because
        // it is oldest.
        waitRows(list, 13);
        for (int i = 0; i < 13; i++) assertEquals("系统赠送获得", row(list, i, R.id.widthdrawalsDetails));
        assertEquals("+100.0", row(list, 12, R.id.widthdrawalsNum));
        pull(fa, true);
        // A third pull finds nothing more for this type and only shows a toast.
        waitToast("已经木有更多的扣费明细了");

        // 下拉：回到全部
        old = list.getAdapter();
        // A pull down drops the filter and reloads the first page of all types with a new adapter.
        pull(fa, false);
        waitRows(list, old, 10);
        assertEquals("余额明细-全部", text(a, R.id.screenTitleView));
        pull(fa, true);
        // The second page brings the total to all 16 records.
        waitRows(list, 16);
        assertEquals("提现扣除", row(list, 12, R.id.widthdrawalsDetails));
    }

    @Test
    public void failedPageAndScreenGoneBeforeAnswer() {
        JsonObject m = server.state.find("members", "memberId", "1");
        for (int i = 0; i < 12; i++) MemberApi.record(server.state, m, 1.5, "2", "系统赠送");
        PullToRefreshListView fa = (PullToRefreshListView) open().findViewById(R.id.historyListFa);
        waitRows(fa.getRefreshableView(), 10);
        // 下一页没取到：再上拉仍取这一页
        server.failing.add("memberBalance/getMemberBalanceRecordByMemberId");
        pull(fa, true);
        waitToast("连接服务器失败，请检查网络连接是否正常");
        server.failing.clear();
        pull(fa, true);
        waitRows(fa.getRefreshableView(), 16);

        // 如屏幕旋转：界面销毁后应答才到，不应崩溃
        beforeReply(new Runnable() {
            @Override
            public void run() {
                // The screen is destroyed while its first page request is still pending; the test
                // passes if nothing throws.
                destroy(Robolectric.buildActivity(BlanceActivity.class).setup());
            }
        });
    }
}
