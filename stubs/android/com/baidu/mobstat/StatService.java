// 代替百度移动统计 SDK 的 com.baidu.mobstat.StatService：不做统计
package com.baidu.mobstat;

import android.content.Context;

/** 描述：页面统计，什么也不做 */
public class StatService {

    public static void setDebugOn(boolean debugOn) {
    }

    /**
     * These are empty here; the Baidu statistics SDK records page visits between onResume and
     * onPause and reports them.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
