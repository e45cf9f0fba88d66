/*
 * Sets an activity window's status bar to a color taken from a color resource id.
 */
package com.dalvifen.cxh.cxh.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 描述：状态栏颜色工具
 */
public class StatusBarUtils {

    // 设置状态栏颜色，colorResId为颜色资源
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // A status bar color set on the window only takes effect while the window draws the system
        // bar backgrounds, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }
}
