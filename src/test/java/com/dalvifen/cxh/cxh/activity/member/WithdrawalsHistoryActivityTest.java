/*
 * Tests the member's withdrawal history screen against the test server's withdrawals table. The
 * tests cover per-record labels, filtering by a day picked in a popup date picker, pull-up paging,
 * pull-down reset, and retrying a page after a failed request. Each test calls member1(), may seed
 * extra rows with addWithdrawal, then starts the activity. It drives the pull-to-refresh list and
 * popup, and waits on row counts, toasts or the list's visibility. The date chosen in the popup
 * must govern only the reload it confirms, never a cancelled choice or a later pull-down.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.widget.DatePicker;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WithdrawalsHistoryActivityTest extends MemberTestBase {

    @Test
    public void historyFilteredByDate() {
        member1();
        final WithdrawalsHistoryActivity a = start(WithdrawalsHistoryActivity.class, null);
        // Rows are read from the ListView inside the pull-to-refresh wrapper, since that inner
        // view holds the adapter.
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.withdrawalsListFa)).getRefreshableView();
        // A null previous adapter marks the first load, when there is no earlier list to tell
        // apart.
        waitRows(list, null, 2);
        assertEquals("提现支付宝昵称  城乡惠会员", row(list, 0, R.id.widthdrawalsDetails));
        assertEquals("已到账", row(list, 0, R.id.widthdrawalsStatuView));
        assertEquals("到账时间 2024-03-08 16:00:00", row(list, 0, R.id.widthdrawalsTimeWrap));
        assertEquals("19.88", row(list, 0, R.id.widthdrawalsNum));
        assertEquals("手续费 0.12元", row(list, 0, R.id.sxfNum));

        // This view opens the date popup; confirming it reloads the list with only the chosen
        // day's records.
        a.findViewById(R.id.goodsUploadWrap).performClick();
        ((DatePicker) popup().findViewById(R.id.datepicker)).updateDate(2024, 2, 4);
        // The adapter is captured before confirming, so the wait below is tied to the list built
        // for the new date and not the one already on screen.
        Object old = list.getAdapter();
        popup().findViewById(R.id.yesWrap).performClick();
        waitRows(list, old, 1);
        assertEquals("到账时间 2024-03-07 15:00:00", row(list, 0, R.id.widthdrawalsTimeWrap));

        // 默认是今天：今天没有提现
        a.findViewById(R.id.goodsUploadWrap).performClick();
        popup().findViewById(R.id.yesWrap).performClick();
        // An empty filtered result hides the whole list view instead of showing zero rows.
        waitHidden(a.findViewById(R.id.withdrawalsListFa));
    }

    private void addWithdrawal(int type, int statu, String nick) {
        // The row is a deep copy of record 911, so every field the test leaves alone matches that
        // record and the stored original stays unchanged.
        JsonObject w = server.state.find("withdrawals", "memberWithdrawaRecordId", "911").deepCopy();
        w.addProperty("memberWithdrawaRecordId", server.state.nextId());
        w.addProperty("withdrawaType", type);
        w.addProperty("withdrawaNickName", nick);
        // The withdrawal time is "now", which is why confirming the picker's default day later
        // matches exactly the rows added here.
        w.addProperty("withdrawaTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // A far-future arrival time is stored so the in-progress row can be checked to not display
        // it.
        w.addProperty("arriveTime", "2999-01-01 00:00:00");
        w.addProperty("withdrawaRecordStatu", statu);
        server.state.table("withdrawals").add(w);
    }

    @Test
    public void statesPagingAndPullDown() {
        member1();
        addWithdrawal(2, 1, "微信用户");
        addWithdrawal(3, 3, "城乡惠会员");
        WithdrawalsHistoryActivity a = start(WithdrawalsHistoryActivity.class, null);
        PullToRefreshListView fa = (PullToRefreshListView) a.findViewById(R.id.withdrawalsListFa);
        ListView list = fa.getRefreshableView();
        // The four rows are member1's two records plus the two added above.
        waitRows(list, null, 4);
        // Row 0 is the record added second (type 3, status 3), and row 1 the one added first (type
        // 2, status 1).
        assertEquals("提现失败", row(list, 0, R.id.widthdrawalsStatuView));
        assertEquals("微信", row(list, 1, R.id.recordCateName));
        assertEquals("提现微信昵称  微信用户", row(list, 1, R.id.widthdrawalsDetails));
        assertEquals("处理中", row(list, 1, R.id.widthdrawalsStatuView));
        assertFalse(row(list, 1, R.id.widthdrawalsTimeWrap).contains("2999"));

        // A pull-up with every record already shown only produces the no-more-records toast.
        pull(fa, true);
        waitToast("已经木有更多的提现记录了");

        // 筛选今天后下拉：取消日期，回到全部
        a.findViewById(R.id.goodsUploadWrap).performClick();
        Object old = list.getAdapter();
        popup().findViewById(R.id.yesWrap).performClick();
        // Confirming the default day leaves only the two rows added today.
        waitRows(list, old, 2);
        old = list.getAdapter();
        // A pull-down drops the day filter and reloads all four records.
        pull(fa, false);
        waitRows(list, old, 4);
    }

    @Test
    public void pagingAfterCancelledDateFailedPageAndEarlyPullUp() {
        member1();
        // Twelve records in all, and the first page shows ten of them, so a second page exists.
        for (int i = 0; i < 10; i++) addWithdrawal(3, 1, "城乡惠会员");
        final WithdrawalsHistoryActivity a = start(WithdrawalsHistoryActivity.class, null);
        final PullToRefreshListView fa = (PullToRefreshListView) a.findViewById(R.id.withdrawalsListFa);
        ListView list = fa.getRefreshableView();
        waitRows(list, null, 10);
        // 选了日期又取消：下一页仍是全部记录
        a.findViewById(R.id.goodsUploadWrap).performClick();
        ((DatePicker) popup().findViewById(R.id.datepicker)).updateDate(2024, 2, 4);
        // The cancelled pick must not narrow the next page's query.
        popup().findViewById(R.id.noWrap).performClick();
        pull(fa, true);
        // The second page is appended to the same list, giving all twelve.
        waitRows(list, null, 12);

        // 下一页没取到：再上拉仍取这一页
        Object old = list.getAdapter();
        pull(fa, false);
        // The pull-down reloads only the first page, so the second page must be fetched again.
        waitRows(list, old, 10);
        // The withdrawal query endpoint now fails, so this pull-up receives no page.
        server.failing.add("memberBalance/queryMemberWithdrawarecord");
        pull(fa, true);
        waitToast("连接服务器失败，请检查网络连接是否正常");
        server.failing.clear();
        // After the failure, pulling up again must request the same second page, not skip past it;
        // twelve rows show nothing was lost.
        pull(fa, true);
        waitRows(list, null, 12);

        // 确定日期后、应答到达前上拉
        beforeReply(new Runnable() {
            @Override
            public void run() {
                a.findViewById(R.id.goodsUploadWrap).performClick();
                popup().findViewById(R.id.yesWrap).performClick();
                pull(fa, true);
            }
        });
        // The early pull-up is expected to end with the no-more-records toast as the latest one.
        assertEquals("已经木有更多的提现记录了", ShadowToast.getTextOfLatestToast());
    }
}
