// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** 描述：接收微信的请求与回应 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
