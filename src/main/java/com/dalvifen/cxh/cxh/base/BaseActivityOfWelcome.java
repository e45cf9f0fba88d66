/*
 * Base activity for welcome-style screens: when created after application setup has run, it adds
 * itself to the AppConfig activity stack and tints the status bar. The other methods are empty
 * hooks for subclasses to override.
 */
package com.dalvifen.cxh.cxh.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.util.StatusBarUtils;

/**
 * 描述：界面基类
 */
public class BaseActivityOfWelcome extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isKill is set to "no" in BaseApplication.onCreate, so null means that setup has not run
        // and the activity skips stack registration and status-bar styling.
        if (Contains.isKill != null) {
            //添加Activity到堆栈
            AppConfig.getInstance().addActivity(this);
            StatusBarUtils.setWindowStatusBarColor(this, R.color.clickedColor);
        }
    }

    /**
     * view的初始化
     */
    public void initView() {
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 数据请求
     */
    public void loadData() {
    }

    /**
     * 需要跳转其他activity且需返回值，重写此方法，返回为调用onActivityResult
     *
     * @param returnObj  返回的值
     * @param resultCode 跳转界面需返回的标记
     */
    public void resultOnActivity(Object returnObj,  int resultCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
