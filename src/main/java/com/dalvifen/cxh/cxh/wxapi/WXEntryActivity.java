/*
 * Handles the WeChat SDK callbacks sent to this activity, both at launch and when a new intent
 * reaches it. When Contains.WX_USER_TYPE is 1, a successful response counts as a share and the
 * activity just closes. Otherwise the response's auth code is posted to the server with the
 * current member id to bind the account. The HTTP helper reports back through resultOnActivity,
 * which turns the server's success string into a message number and posts it to bindingHandler.
 * The handler dismisses the loading dialog, shows the matching toast and closes the activity.
 */
package com.dalvifen.cxh.cxh.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

/**
 * 微信接入
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // The same api instance is used again in onNewIntent; handleIntent sends the launching
        // intent's result to onReq or onResp of this handler.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery when the activity is
        // reused, and the new intent is then dispatched like the first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK with WX_USER_TYPE other than 1 keeps the activity open to wait for the bind
        // result; every other case shows a toast and finishes.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this,"拉取微信权限失败，请稍后再试",Toast.LENGTH_LONG).show();
                finish();
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this,"你取消了微信权限获取",Toast.LENGTH_LONG).show();
                finish();
                break;

            case BaseResp.ErrCode.ERR_OK:
                if(Contains.WX_USER_TYPE==1){
                    Toast.makeText(this,"微信分享成功",Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    // Assigns the dialog that bindingHandler later dismisses, so this must run
                    // before any bind result can arrive.
                    getLoadingDialog();
                    // Only a SendAuth.Resp carries the code, so this cast relies on WX_USER_TYPE
                    // telling a login response apart from a share.
                    String code = ((SendAuth.Resp) baseResp).code;
                    bindingWxForService(code);
                }
                break;

            default:
                Toast.makeText(this,"拉取微信权限失败，请稍后再试",Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }

    private void getLoadingDialog() {
        // Util.getMask returns a list, and its element at index 1 is taken as the Dialog.
        loadingDialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
    }

    private void bindingWxForService(String code) {
        ArrayList<Object> data = new ArrayList<Object>();
        // The "" + prefix turns both values into strings, so a null code would be sent as the text
        // "null".
        data.add("" + Contains.member.getMemberId());
        data.add("" + code);
        // The parameter names pair with the data entries by position. The state argument 1 is the
        // value resultOnActivity checks before it handles the reply.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId", "code"}, data, "memberBindWxOrAli/updateMemberBindWx", new ResultVo(), 1, this);
    }

    @Override
    public void resultOnActivity(Object obj, int state) {
        super.resultOnActivity(obj, state);
        if(state == 1){
            Message msg = new Message();
            if(obj!=null){
                ResultVo rvo = (ResultVo) obj;
                // For example, a reply of "openIdExist" gives what = 5, which shows the
                // already-bound toast. Any other string gives 7 and a null reply gives 404, and
                // both show the network-failure toast.
                if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){
                    msg.what = 1;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){
                    msg.what = 2;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("fail")){
                    msg.what = 3;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("getUserInfoByOpenId")){
                    msg.what = 4;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("openIdExist")){
                    msg.what = 5;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("getOpenIdFail")){
                    msg.what = 6;
                }else{
                    msg.what = 7;
                }
            }else{
                msg.what = 404;
            }
            // The result goes through the handler, created along with the activity, so the dialog
            // and toasts are handled on the main thread.
            bindingHandler.sendMessage(msg);
        }
    }

    private Handler bindingHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message number before the toast is chosen.
            loadingDialog.dismiss();
            if(msg.what == 1){
            }else if(msg.what ==2){
                Toast.makeText(WXEntryActivity.this,"参数为空，绑定失败",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==3){
                Toast.makeText(WXEntryActivity.this,"绑定失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==4){
                Toast.makeText(WXEntryActivity.this,"获取用户信息失败",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==5){
                Toast.makeText(WXEntryActivity.this,"该微信已经绑定了其他账户",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==6){
                Toast.makeText(WXEntryActivity.this,"绑定失败，请稍后再试",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==7){
                Toast.makeText(WXEntryActivity.this,"连接服务器失败，请检查您的网络连接是否正常",Toast.LENGTH_SHORT).show();
            }else if(msg.what ==404){
                Toast.makeText(WXEntryActivity.this,"连接服务器失败，请检查您的网络连接是否正常",Toast.LENGTH_SHORT).show();
            }
            // Every message closes the activity, including what = 1, which shows nothing.
            finish();
        }
    };

}
