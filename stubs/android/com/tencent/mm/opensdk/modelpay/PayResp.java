// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelpay.PayResp（微信支付回应）
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** 描述：支付回应 */
public class PayResp extends BaseResp {

    /**
     * The SDK's PayResp also carries prepayId, returnKey and extData; this stub keeps only errCode
     * and transaction.
     */
    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
