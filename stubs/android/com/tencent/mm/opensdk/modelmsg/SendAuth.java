// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelmsg.SendAuth（微信登录授权）
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** 描述：授权请求与回应 */
public final class SendAuth {

    private SendAuth() {
    }

    /** 描述：授权请求 */
    public static class Req extends BaseReq {
        /**
         * The SDK's Req also has checkArgs, which fails when scope is empty; this stub checks
         * nothing.
         */
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }

    /** 描述：授权回应，code 给服务端换 access_token */
    public static class Resp extends BaseResp {
        /**
         * The SDK's Resp also carries lang, country and url; this stub keeps only code and state.
         */
        public String code;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
