// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelmsg.SendMessageToWX（分享到微信）
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** 描述：分享请求与回应 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** 描述：分享请求 */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        /**
         * The SDK also defines WXSceneFavorite (2) for saving to favorites; only chat (0) and
         * moments (1) are here.
         */
        public static final int WXSceneTimeline = 1;

        /**
         * The SDK's checkArgs rejects a request with a null message or one that fails the
         * message's own checks; this stub checks nothing.
         */
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }

    /** 描述：分享回应 */
    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
