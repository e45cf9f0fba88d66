/*
 * One tracking step, made of a time string and the text describing that step.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：物流轨迹
 */
public class LogistcsInquiryEntity {
    private String time;
    private String context;

    public String getTime() {
        return time;
    }

    public String getContext() {
        return context;
    }
}
