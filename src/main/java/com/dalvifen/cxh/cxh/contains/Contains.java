package com.dalvifen.cxh.cxh.contains;

import com.dalvifen.cxh.cxh.entity.CxhSetInfoEntity;
import com.dalvifen.cxh.cxh.entity.MemberEntity;

/**
 * 描述：全局常量与运行时共享数据
 */
public class Contains {
    // 登录的会员，null为未登录
    public static MemberEntity member;
    // 购物车商品数量
    public static int cartNum;
    // 客服电话，服务器返回前为null（界面显示默认号码）
    public static String phoneNumber;
    // 最近提交订单的SN
    public static String orderId;
    // 应用已初始化标记
    public static String isKill;
    // 微信支付类型 1商品订单 2快递签收
    public static int WX_PAY_TYPE;
    // 微信回调类型 1分享 2绑定
    public static int WX_USER_TYPE;
    // 提现等系统设置
    public static CxhSetInfoEntity cxhSetInfo;
}
