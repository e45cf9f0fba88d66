/*
 * Holds one advertisement's image path, exposed only through its getter.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：首页广告
 */
public class AdvertisingEntity {
    private String advertisingURL;//广告图片路径

    public String getAdvertisingURL() {
        return advertisingURL;
    }
}
