/*
 * Helpers shared by the member-area tests, built on AppTestBase's server, start and waitUntil. The
 * wait helpers re-read the view or adapter on every poll, so a caller triggers an action and then
 * waits for its asynchronous result. The text helpers cast the found view to TextView, so each id
 * must name a TextView.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.AppTestBase;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.MemberEntity;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：会员区测试共用：演示会员登录、弹窗、拉动列表、读列表行。
 */
abstract class MemberTestBase extends AppTestBase {

    /** 演示会员 1 登录（余额 100，已绑定支付宝） */
    protected MemberEntity member1() {
        // Gson parses the server's member 1 record into a new MemberEntity, which becomes the
        // global signed-in member; later changes to the server record do not reach this object.
        Contains.member = new Gson().fromJson(server.state.find("members", "memberId", "1"), MemberEntity.class);
        return Contains.member;
    }

    /** 最近弹出的 PopupWindow 的布局 */
    protected View popup() {
        // getLatestPopupWindow returns null when no popup has been shown, so calling this before
        // any popup throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** 列表第 i 行（由适配器画出）里某个视图的文字 */
    protected static String row(ListView list, int i, int id) {
        // Passing a null convertView makes the adapter build a fresh row, so this works even for
        // rows the list has not laid out on screen.
        return text(list.getAdapter().getView(i, null, list), id);
    }

    /** 等列表换成新的适配器（不是 old）且有 n 行 */
    protected void waitRows(final ListView list, final Object old, final int n) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing against old lets a reload with the same count be detected, for example
                // a filter change from one 10-row page to another 10-row page.
                return list.getAdapter() != null && list.getAdapter() != old && list.getAdapter().getCount() == n;
            }
        });
    }

    /** 等 root 里某个视图的文字以 start 开头 */
    protected void waitViewText(final View root, final int id, final String start) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, id).startsWith(start);
            }
        });
    }

    /** 等视图不再显示 */
    protected void waitHidden(final View v) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !v.isShown();
            }
        });
    }

    /** 系统回答权限申请（同平台：先结束当前申请，再回调 onRequestPermissionsResult） */
    protected static void answerPermissions(Activity a, int requestCode, String[] perms, int result) {
        int[] results = new int[perms.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, result);
        // These extras carry the names and results that the platform's permission-result intent
        // uses.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The private Activity.dispatchRequestPermissionsResult is called by reflection, so the
        // answer follows the platform's own path.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** 手指在列表上拉动：up 为上拉加载，否则下拉刷新 */
    protected void pull(PullToRefreshListView v, boolean up) {
        ListView list = v.getRefreshableView();
        // Moves the list to its last row for a pull up, or its first row for a pull down, so the
        // gesture starts at the edge where the pull takes effect.
        if (list.getAdapter() != null) list.setSelection(up ? list.getAdapter().getCount() - 1 : 0);
        // Idling lets the new selection lay out before the touch events arrive.
        idleFor(100);
        // A pull up drags the finger from y=400 to 0; a pull down drags it from 50 to 450; both
        // pass through a middle point.
        float[] ys = up ? new float[]{400, 300, 0} : new float[]{50, 150, 450};
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up are sent 10 ms apart at x=100; the up event repeats the last
        // position.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }
}
