// 代替支付宝 SDK 的 com.alipay.sdk.app.AuthTask：授权总是成功，auth_code 由请求串算出
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** 描述：支付宝授权登录 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // Returns at once without opening Alipay; activity and isShowLoading go unused.
        String hash = Integer.toHexString(String.valueOf(authInfo).hashCode());
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=ali" + hash
                + "&alipay_open_id=2088" + hash + "&user_id=2088" + hash);
        result.put("memo", "");
        return result;
    }
}
