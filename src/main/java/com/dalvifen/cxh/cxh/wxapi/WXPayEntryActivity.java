/*
 * Handles WeChat Pay results that the SDK delivers to this activity and sends the user on
 * according to Contains.WX_PAY_TYPE. Only responses whose type is COMMAND_PAY_BY_WX are acted on.
 * With type 1, success opens OrderActivity with orderType "2", and errCode -1 or -2 opens it with
 * "1" after a toast. With type 2 it only shows a toast and finishes. Any other errCode or type
 * leaves the activity open, and no onNewIntent override is present, so only the launching intent
 * is handled.
 */
package com.dalvifen.cxh.cxh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.activity.order.OrderActivity;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;

/**
*   微信支付回调
 */

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is created without an app id and registered by registerApp before the launching
        // intent is dispatched.
        api=WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A null response or a non-pay response falls through with no action.
        if(baseResp!=null&&baseResp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
            if(Contains.WX_PAY_TYPE==1){
                /** 支付成功判断逻辑
                 * errCode
                 *   0 成功展示成功页面
                 *  -1 错误可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等
                 *  -2 用户取消用户取消
                 */
                if(baseResp.errCode==0){
                    Intent intent = new Intent().setClass(this, OrderActivity.class);
                    // OrderActivity receives "2" after a successful payment and "1" after errCode
                    // -1 or -2.
                    intent.putExtra("orderType","2");
                    startActivity(intent);
                    finish();
                }else if(baseResp.errCode==-1) {
                    Toast.makeText(this,"你取消了支付",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent().setClass(this, OrderActivity.class);
                    intent.putExtra("orderType","1");
                    startActivity(intent);
                    finish();
                }else if(baseResp.errCode==-2){
                    Toast.makeText(this,"你取消了支付",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent().setClass(this, OrderActivity.class);
                    intent.putExtra("orderType","1");
                    startActivity(intent);
                    finish();
                }
            }else if(Contains.WX_PAY_TYPE==2){
                // In this mode no screen is opened; the toast appears and finishing returns to
                // whatever activity lies beneath.
                if(baseResp.errCode==0){
                    Toast.makeText(this,"签收支付成功",Toast.LENGTH_LONG).show();
                    finish();
                }else if(baseResp.errCode==-1) {
                    Toast.makeText(this,"你取消了支付",Toast.LENGTH_LONG).show();
                    finish();
                }else if(baseResp.errCode==-2){
                    Toast.makeText(this,"你取消了支付",Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }
}
