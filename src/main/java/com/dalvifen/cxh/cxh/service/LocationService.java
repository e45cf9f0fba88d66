/*
 * Stores the Context passed to its constructor and does nothing else with it.
 */
package com.dalvifen.cxh.cxh.service;

import android.content.Context;

/**
 * 描述：定位服务，应用启动时创建（BaseApplication.locationService），目前没有页面使用
 */
public class LocationService {
    private Context context;

    public LocationService(Context context) {
        this.context = context;
    }
}
