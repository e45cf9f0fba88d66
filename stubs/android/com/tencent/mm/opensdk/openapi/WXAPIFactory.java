// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.openapi.WXAPIFactory；另加测试用的 setPayAnswer
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** 描述：创建 IWXAPI */
public class WXAPIFactory {

    // 微信支付的回应码，默认用户取消；只由测试自己设置
    static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // appId is ignored, and every call builds a new instance.
        return new WXApiImplV10(context);
    }

    /** 测试用：之后的微信支付回应这个码（0 已支付，-2 取消） */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }
}
