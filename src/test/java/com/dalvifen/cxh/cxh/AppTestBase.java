package com.dalvifen.cxh.cxh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.MemberEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：测试基类：启动替身服务器，重置其数据，等待主线程收到服务器的应答。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.startOnce();
        server.state.reset();
        server.failing.clear();
        // Contains fields are static, so values left by one test would otherwise be seen by the
        // next.
        Contains.member = null;
        Contains.cartNum = 0;
        com.alipay.sdk.app.PayTask.setPayAnswer("6001"); // 支付宝回应用户取消，个别测试自己改
        // 应用的崩溃处理会结束进程：测试中让异常照常抛出
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** 运行主线程消息，直到条件成立（最多 10 秒） */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs whatever the main looper has queued, including replies posted by server
                // threads since the last pass.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // The sleep gives server threads real time to answer between checks.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Placed after the try block, so the timeout failure is not wrapped as a RuntimeException.
        fail("condition not met in 10 s");
    }

    /** 等待某个 Toast 出现 */
    protected void waitToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** 等待界面上出现某段文字 */
    protected void waitText(final Activity activity, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** 让主线程时钟前进 */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        // setup() takes the activity through create, start and resume, so onCreate's first request
        // has already been sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 替身服务器暂不作答时执行 action（如发出请求后界面被销毁），再让应答送到主线程 */
    protected void beforeReply(Runnable action) {
        // The monitor on server.state is held only while action runs, per this method's contract
        // that the server does not answer meanwhile.
        synchronized (server.state) {
            action.run();
        }
        // Then 1.5 s of real time with the main looper idling lets the held-back replies arrive
        // and be handled.
        final long end = System.currentTimeMillis() + 1500;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** 界面被销毁而不经 finish（如屏幕旋转） */
    protected void destroy(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    /** 下一个被启动的界面 */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** 在替身服务器注册一个会员，并设为当前登录会员（相当于登录成功后的状态） */
    protected MemberEntity signIn(String account) {
        // Registers the account with password 123456 and uses the returned JSON as the logged-in
        // member.
        JsonObject m = standin.LoginApi.addMember(server.state, account, "123456");
        Contains.member = new Gson().fromJson(m, MemberEntity.class);
        return Contains.member;
    }

    /** 在输入框中输入文字 */
    protected void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** 替身服务器发给该手机号的最后一条短信验证码 */
    protected String sentCode(String account) {
        java.util.List<JsonObject> sms = server.state.where("sms", "account", account);
        // Takes the most recent code. An account with no SMS throws IndexOutOfBoundsException.
        return sms.get(sms.size() - 1).get("randCode").getAsString();
    }

    /** 在可上拉的控件上往上拉一段再松手 */
    protected void pullUp(View pull) {
        // Starts at y 400 and moves ten steps of −40, ending at y 0.
        drag(pull, 400, -40);
    }

    /** 在可下拉的控件上往下拉一段再松手 */
    protected void pullDown(View pull) {
        // Starts at y 100 and moves ten steps of +40, ending at y 500.
        drag(pull, 100, 40);
    }

    /** 从 y 处按下，移十步、每步 step，再松手 */
    private void drag(View pull, float y, float step) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 10; i++) {
            y += step;
            // Each move is stamped one millisecond later than the last, and the release comes at t
            // + 20.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** 像手指一样一段段往上滑，直到列表底部（每段都报给列表的滚动监听） */
    protected void scrollToEnd(ListView list) {
        for (int i = 0; i < 30 && !atEnd(list); i++) {
            // Half-height steps are capped at 30, so a list that never reaches its end stops
            // scrolling rather than looping.
            list.scrollListBy(list.getHeight() / 2);
        }
        idleFor(100);
    }

    private boolean atEnd(ListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        // At the end means the last adapter position is visible and its row's bottom is flush with
        // the list's bottom edge.
        return list.getLastVisiblePosition() == list.getCount() - 1 && last != null && last.getBottom() == list.getHeight();
    }

    /** 滑到列表底部，手指点一下最后一行；像平台一样只有可选的行才算点击 */
    protected void tapLast(ListView list) {
        scrollToEnd(list);
        View row = list.getChildAt(list.getChildCount() - 1);
        // Taps the vertical middle of the last row, 10 px from the left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The click is posted after the up event, so the main clock is advanced for it and any
        // replies to run.
        idleFor(500);
    }

    /** 视图树中所有可见文字 */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A GONE or INVISIBLE view hides its whole subtree, so text only in hidden views is not
        // found.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are skipped, and " | " separates entries so adjacent texts do not run
            // together.
            if (t != null && t.length() > 0) sb.append(t).append(" | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
