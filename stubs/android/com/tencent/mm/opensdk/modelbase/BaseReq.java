// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelbase.BaseReq
package com.tencent.mm.opensdk.modelbase;

/** 描述：发给微信的请求 */
public abstract class BaseReq {

    // 唯一标识一个请求，回应里原样带回
    public String transaction;

    public abstract int getType();
}
