// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelmsg.WXMediaMessage（分享的消息体）
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** 描述：分享的消息：标题、描述、缩略图、内容对象 */
public final class WXMediaMessage {

    /** 描述：消息内容对象 */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /**
     * The SDK's message check rejects a thumbnail over 32 KB; this stub keeps any size.
     */
    public byte[] thumbData;
    /**
     * In the SDK, IMediaObject declares serialize, unserialize, type and checkArgs; this empty
     * interface lets any class serve as content.
     */
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    // 缩略图立即压成 JPEG 字节，调用方随后可回收图片
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
