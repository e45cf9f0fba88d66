// 代替支付宝 SDK 的 com.alipay.sdk.app.PayTask；另加测试用的 setPayAnswer
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** 描述：支付宝支付，默认回应用户取消（6001） */
public class PayTask {

    // 支付结果码，只由测试自己设置（"9000" 已支付）
    private static String payAnswer = "6001";

    public PayTask(Activity activity) {
    }

    /** 测试用：之后的支付宝支付回应这个 resultStatus */
    public static void setPayAnswer(String resultStatus) {
        payAnswer = resultStatus;
    }

    /**
     * orderInfo and isShowPayLoading are ignored; only the static payAnswer decides the reply.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", payAnswer);
        if ("9000".equals(payAnswer)) {
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            result.put("memo", "");
        } else {
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
