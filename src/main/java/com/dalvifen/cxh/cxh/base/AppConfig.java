/*
 * Keeps one process-wide list of live activities in registration order. The base activities add
 * themselves on creation and remove themselves on destruction. The list size tells whether only
 * one screen is open, and exitApplication finishes every listed activity and then ends the
 * process.
 */
package com.dalvifen.cxh.cxh.base;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 描述：应用配置实体
 */
public class AppConfig {

    private static AppConfig instance = null;
    private List<Activity> mListActivity = new LinkedList<>();

    public static synchronized AppConfig getInstance() {
        if (null == instance) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中，已存在的同一实例会被finish
     */
    public void addActivity(Activity activity) {
        mListActivity.add(activity);
        // The loop stops before the last index, which holds the entry just added, so finish() runs
        // only if this same instance (compared with ==) was already listed earlier.
        for (int x = 0; x < mListActivity.size() - 1; x++) {
            if (mListActivity.get(x) == activity) {
                mListActivity.get(x).finish();
            }
        }

    }

    /**
     * 从容器中移除已销毁的Activity
     */
    public void removeActivity(Activity activity) {
        mListActivity.remove(activity);
    }

    /**
     * 遍历所有Activity并finish，然后退出进程
     */
    public void exitApplication() {
        try {
            for (Activity activity : mListActivity) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block makes the process exit with status 0 even if a finish() call
            // throws.
            System.exit(0);
        }
    }

    /**
     * 判断容器中是否只有一个Activity
     */
    public boolean isHadOneActivity(){
        // The list is created with the field, so this is true only when exactly one entry is
        // registered.
        if(mListActivity != null && mListActivity.size() == 1) return true;
        return false;
    }

}
