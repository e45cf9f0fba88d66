/*
 * Result of a tracking query: the list of tracking steps, plus a reason string for a failed query.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：物流查询结果
 */
public class LogistcsInquiryVo {
    private List<LogistcsInquiryEntity> data;
    private String reason;//失败原因

    public List<LogistcsInquiryEntity> getData() {
        return data;
    }

    public String getReason() {
        return reason;
    }
}
