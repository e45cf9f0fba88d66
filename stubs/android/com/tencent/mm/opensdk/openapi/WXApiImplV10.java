// 代替微信 OpenSDK 的 IWXAPI 实现：请求发出后，像微信一样启动应用的 wxapi 回调界面并带上回应
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/** 描述：授权、分享回应成功，支付按 WXAPIFactory.payAnswer 回应 */
class WXApiImplV10 implements IWXAPI {

    private static final String COMMAND_TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String AUTH_STATE = "_wxapi_sendauth_resp_state";

    private final Context context;

    WXApiImplV10(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        Intent intent = new Intent();
        String entry = ".wxapi.WXEntryActivity";
        int errCode = BaseResp.ErrCode.ERR_OK;
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            // Unlike a real WeChat login, the code is a hash of state and transaction, so the same
            // pair always yields the same code.
            intent.putExtra(AUTH_CODE, "wx" + Integer.toHexString((auth.state + "|" + auth.transaction).hashCode()));
            intent.putExtra(AUTH_STATE, auth.state);
        } else if (req instanceof PayReq) {
            entry = ".wxapi.WXPayEntryActivity";
            errCode = WXAPIFactory.payAnswer;
        } else if (!(req instanceof SendMessageToWX.Req)) {
            return false;
        }
        String pkg = context.getPackageName();
        intent.setClassName(pkg, pkg + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(COMMAND_TYPE, req.getType());
        intent.putExtra(ERR_CODE, errCode);
        intent.putExtra(TRANSACTION, req.transaction);
        // Nothing is sent to WeChat. The app's own callback activity is started directly, as
        // WeChat would start it after replying.
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(COMMAND_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(COMMAND_TYPE, 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(AUTH_CODE);
                auth.state = intent.getStringExtra(AUTH_STATE);
                resp = auth;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
