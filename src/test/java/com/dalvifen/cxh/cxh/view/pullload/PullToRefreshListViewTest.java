/*
 * This test checks drag handling on PullToRefreshListView, placed alone in a plain activity 600 px
 * tall. A downward drag calls onPullDownToRefresh and an upward drag calls onPullUpToRefresh, each
 * counted in a field. Each refresh is marked complete before the next drag. Once pull-load is
 * disabled, an upward drag neither calls the listener nor leaves the view scrolled, while
 * pull-down still works.
 */
package com.dalvifen.cxh.cxh.view.pullload;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvifen.cxh.cxh.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class PullToRefreshListViewTest extends AppTestBase {

    /**
     * These count listener calls across the drags in the single test.
     */
    private int downs, ups;

    /** 手指从 fromY 拖到 toY 再松开 */
    private void drag(PullToRefreshListView view, int fromY, int toY) {
        // A synthetic gesture: DOWN, then 20 MOVEs 10 ms apart in equal steps, then UP at 300 ms.
        // For 100 to 500 each step is 20 px.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void dragCallsDownAndUpAndNotOncePullLoadIsDisabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        // A height of 600 keeps drags between y 100 and 500 inside the view.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        idleFor(100);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                downs++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ups++;
            }
        });
        drag(view, 100, 500);
        assertEquals(1, downs);
        assertEquals(0, ups);
        // Completing the pull-down resets the view so the next drag can fire a refresh again.
        view.onPullDownRefreshComplete();

        drag(view, 500, 100);
        assertEquals(1, ups);
        view.onPullUpRefreshComplete();

        view.setPullLoadEnabled(false);
        drag(view, 500, 100);
        assertEquals(1, ups);
        // Scroll Y stays 0, so the disabled footer was never pulled out.
        assertEquals(0, view.getScrollY());
        drag(view, 100, 500);
        assertEquals(2, downs);
    }
}
