// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelbase.BaseResp
package com.tencent.mm.opensdk.modelbase;

/** 描述：微信回给应用的结果 */
public abstract class BaseResp {

    /** 描述：错误码 */
    public interface ErrCode {
        /**
         * Only three codes are defined; the SDK also has others, such as ERR_COMM (-1) and
         * ERR_SENT_FAILED (-3).
         */
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();
}
