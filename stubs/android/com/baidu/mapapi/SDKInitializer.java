// 代替百度地图 SDK 的 com.baidu.mapapi.SDKInitializer：不做初始化
package com.baidu.mapapi;

import android.content.Context;

/** 描述：地图 SDK 初始化，什么也不做 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
