/*
 * A single Robolectric test walks the app screen by screen. It finds the launcher activity through
 * the package manager and builds it. It then advances the main looper until that activity asks to
 * start another one, prints the activity's visible text, and builds the requested activity next.
 * The walk stops after five screens, or when no start request appears within 100 polls.
 */
package com.dalvifen.cxh.cxh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 描述：在 Robolectric（本机上的宿主）中启动 App：按清单的启动 Intent 打开启动页，连接已运行的替身服务器，
 * 让倒计时走到首页，并打印到达的每个界面（类名与可见文字）。由 README 的启动命令运行。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first match, so an empty result would throw here; the manifest must declare a
        // launcher activity.
        Intent intent = new Intent(launcher).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = (Activity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int screen = 0; activity != null && screen < 5; screen++) {
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                // Each poll runs 100 ms of simulated main-looper time and then waits 50 ms of real
                // time, so work finishing on other threads can post back. 100 polls cap one screen
                // at 10 s of looper time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getName());
            System.out.println(texts(activity.getWindow().getDecorView(), new StringBuilder()));
            // Building the next activity needs an explicit component, so an intent without one
            // ends the walk.
            if (next == null || next.getComponent() == null) break;
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }
}
