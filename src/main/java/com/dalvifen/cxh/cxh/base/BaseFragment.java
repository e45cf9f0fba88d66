/*
 * Base fragment that gives subclasses empty hooks for view setup, click handling, data loading and
 * activity results. Its onCreate passes straight through to the framework.
 */
package com.dalvifen.cxh.cxh.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvifen.cxh.cxh.contains.Contains;

/**
 * 描述：碎片基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Contains.isKill == null){
        }
    }
    /**
     * view的初始化
     */
    public void initView(){}

    /**
     * 点击事件
     */
    @Override public void onClick(View view) {}

    /**
     * 数据请求
     */
    public void loadData() {
    }

    /**
     * 需要跳转其他activity且需返回值，重写此方法，返回为调用onActivityResult
     * @param returnObj 返回的值
     * @param resultCode 跳转界面需返回的标记
     */
    public void resultOnActivity(Object returnObj,int resultCode) {
    }

}
