// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.modelmsg.WXWebpageObject（分享网页）
package com.tencent.mm.opensdk.modelmsg;

/** 描述：网页内容对象 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
