/*
 * Tests the favourite-sites screen by seeding rows straight into the server's storeCollections
 * table. The tests then list them, cancel a favourite through the confirm popup, open a site, and
 * handle pages that end, vanish or fail. collect writes the rows the screen reads, and uncollect
 * drives a row's cancel button and its popup. The row count in storeCollections then shows whether
 * the server deleted anything.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.entity.MemberEntity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我收藏的站点：列表、确认后取消收藏、进入站点 */
public class CollSiteListActivityTest extends StoreTestBase {

    private void collect(MemberEntity m, int storeId) {
        JsonObject c = new JsonObject();
        // Each row takes its id from server.state.nextId; storeId is stored as a number, while
        // lookups below pass it as a string.
        c.addProperty("storeCollectionId", server.state.nextId());
        c.addProperty("memberId", m.getMemberId());
        c.addProperty("storeId", storeId);
        server.state.table("storeCollections").add(c);
    }

    /** 点行上的取消收藏，在确认框里点 id 按钮 */
    private void uncollect(ListView list, int pos, int buttonId) {
        // Whichever button is pressed, the popup must close; whether a row was deleted is checked
        // by the caller.
        row(list, pos).findViewById(R.id.clearView).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("你是否要取消收藏站点?", ((TextView) pop.getContentView().findViewById(R.id.lipTextWrap)).getText().toString());
        pop.getContentView().findViewById(buttonId).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void listUncollectAndOpen() {
        MemberEntity m = signIn("13900000004");
        collect(m, 1);
        collect(m, 2);
        collect(m, 3);
        CollSiteListActivity a = start(CollSiteListActivity.class, null);
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.storesListFa)).getRefreshableView();
        waitRows(list, 3);
        View first = row(list, 0);
        // Row 0 is store 3, the last one collected, as the check after deleting it shows.
        assertEquals("五常粮油站", ((TextView) first.findViewById(R.id.storeNameView)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.addressView)).getText().toString().startsWith("地址："));

        uncollect(list, 0, R.id.noWrap);
        // Answering no leaves all three rows on the server.
        assertEquals(3, server.state.table("storeCollections").size());
        uncollect(list, 0, R.id.yesWrap);
        waitRows(list, 2);
        assertEquals(2, server.state.table("storeCollections").size());
        assertEquals(null, server.state.find("storeCollections", "storeId", "3"));

        // After the delete the rows are stores 2 and 1, so row 1 opens store 1 with its name and
        // address passed as extras.
        list.performItemClick(row(list, 1), 1, 0);
        Intent next = nextStarted(a);
        assertEquals(SiteGoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("storeId"));
        assertEquals("容县农家店", next.getStringExtra("storeName"));
        assertEquals("广西壮族自治区玉林市容县容州镇城东路8号", next.getStringExtra("storeAddress"));
    }

    @Test
    public void lastPageUncollectedElsewhereAndEmpty() {
        MemberEntity m = signIn("13900000005");
        collect(m, 4);
        CollSiteListActivity a = start(CollSiteListActivity.class, null);
        final PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.storesListFa);
        ListView list = pull.getRefreshableView();
        waitRows(list, 1);
        // With a single row, pulling up for more gets the no-more-stores toast.
        pullUp(pull);
        waitToast("已经木有更多的体验店了");
        // 已在别处取消：提示并移去该行，列表空了就隐藏
        server.state.table("storeCollections").clear();
        // The server now has nothing to delete, so confirming leads to the already-cancelled toast
        // and the row's removal.
        uncollect(list, 0, R.id.yesWrap);
        waitToast("你已经取消收藏了该站点");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pull.getVisibility() == View.GONE;
            }
        });
        // 没有收藏：列表隐藏
        final CollSiteListActivity empty = start(CollSiteListActivity.class, null);
        // A second screen for the same member finds no collections; once loading ends, the list
        // stays hidden.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.loadingWrap).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, empty.findViewById(R.id.storesListFa).getVisibility());
    }

    @Test
    public void pulledOrLeftBeforeTheAnswerAndAFailedPage() {
        final MemberEntity m = signIn("13900000006");
        // Eleven collections, stores 1 to 11, for this member.
        for (int i = 1; i <= 11; i++) collect(m, i);
        final CollSiteListActivity[] a = new CollSiteListActivity[1];
        // One screen is destroyed before its reply, and another pulls up before its first answer
        // has arrived; the no-more toast is expected after that.
        beforeReply(new Runnable() {
            public void run() {
                destroy(Robolectric.buildActivity(CollSiteListActivity.class).setup());
                a[0] = Robolectric.buildActivity(CollSiteListActivity.class).setup().get();
                pullUp(a[0].findViewById(R.id.storesListFa)); // 首个答案未到就上拉
            }
        });
        waitToast("已经木有更多的体验店了");
        // Runs the shared refresh-and-paging checks against failures of the collection endpoint.
        refreshesAndPagesAfterAFailure(a[0], "collection/queryMemberCollectionStore");
    }
}
