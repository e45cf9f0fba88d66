// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.openapi.IWXAPI
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** 描述：应用与微信之间的接口 */
public interface IWXAPI {

    /**
     * The SDK interface also has isWXAppInstalled, openWXApp, sendResp and unregisterApp, which
     * this stub does not declare.
     */
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
