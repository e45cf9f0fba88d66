// 代替微信 OpenSDK 的 com.tencent.mm.opensdk.constants.ConstantsAPI（请求/回应类型常量）
package com.tencent.mm.opensdk.constants;

/** 描述：请求与回应的类型 */
public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
