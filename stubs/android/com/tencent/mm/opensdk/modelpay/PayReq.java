// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelpay.PayReq（微信支付请求）
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/** 描述：支付请求，字段来自服务端下单结果 */
public class PayReq extends BaseReq {
    /**
     * The SDK's checkArgs rejects the request if any of these seven fields is empty; this stub
     * checks none of them and also lacks extData.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
