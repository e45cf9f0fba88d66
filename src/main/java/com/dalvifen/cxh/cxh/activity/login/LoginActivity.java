/*
 * Runs the login screen: it wires its views to click and focus listeners, checks the phone number
 * and password lengths, shows a loading dialog and posts both values to the member/logining
 * endpoint. The reply reaches resultOnActivity, which maps the ResultVo status to a message code
 * and sends it to getCodeHandler. The handler dismisses the dialog and then either stores the
 * member and closes the screen or shows a toast. The dialog and rvo fields carry state between
 * these steps, so getMask has to run before the request, and rvo is read later by
 * storageMemberInfo.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyEditView;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private LinearLayout returnWrap;                //返回按钮

    private EditText accountWrap;                //登录账号输入框

    private MyEditView passWrap;                      //登录密码输入框

    private ImageView closeIcon;                   //输入账号后的删除账号按钮

    private ImageView passCloseIcon;              //输入密码后的删除密码按钮

    private TextView loginSubmit;                //登录提交按钮

    private TextView regNewAccountWrap;           //注册新账户按钮

    private TextView forgetPassWrap;             //忘记密码按钮

    /**
     * Kept after the reply is parsed so that storageMemberInfo, called from the handler's success
     * branch, can read the member info, first-login flag and cart count.
     */
    private ResultVo rvo;                        //请求结果集

    /**
     * Created by getMask just before the request and dismissed by getCodeHandler whatever the
     * outcome.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);

        accountWrap = (EditText) findViewById(R.id.accountWrap);
        // A single OnFocusClass handles both inputs: it shows each field's clear icon only while
        // that field has focus.
        accountWrap.setOnFocusChangeListener(new OnFocusClass());

        passWrap = (MyEditView) findViewById(R.id.passWrap);
        passWrap.setOnFocusChangeListener(new OnFocusClass());

        closeIcon = (ImageView) findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this);

        passCloseIcon = (ImageView) findViewById(R.id.passCloseIcon);
        passCloseIcon.setOnClickListener(this);

        loginSubmit = (TextView) findViewById(R.id.loginSubmit);
        loginSubmit.setOnClickListener(this);

        regNewAccountWrap = (TextView) findViewById(R.id.regNewAccountWrap);
        regNewAccountWrap.setOnClickListener(this);

        forgetPassWrap = (TextView) findViewById(R.id.forgetPassWrap);
        forgetPassWrap.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.closeIcon:
                // onDestroy sets these fields to null, so a late click does nothing instead of
                // touching a released view.
                if(accountWrap != null){
                    accountWrap.setText("");
                }
                break;
            case R.id.passCloseIcon:
                if(passWrap != null){
                    passWrap.setText("");
                }
                break;
            case R.id.loginSubmit:
                // Nothing is sent unless validation passes, and the dialog must exist before the
                // request because the handler dismisses it without checking.
                if(dataIsOk()){
                    getMask();
                    regAccountToService();
                }
                break;
            case R.id.regNewAccountWrap:{
                //去注册新用户页
                Intent regIntent = new Intent().setClass(this, RegActivity.class);
                startActivity(regIntent);
                break;
            }
            case R.id.forgetPassWrap:{
                //去找回密码页
                Intent forgetPassIntent = new Intent().setClass(this, FindPasswordActivity.class);
                startActivity(forgetPassIntent);
                break;
            }
        }
    }

    /**
     * 表单验证
     */
    private boolean dataIsOk(){
        // length() counts characters, so "13800000000" (11) passes while a 10-digit number shows
        // the phone-format toast; the password is only checked once the account passes, so at most
        // one toast appears.
        if(accountWrap != null && accountWrap.getText() != null && accountWrap.length() == 11){
            // Both bounds are inclusive: 6 and 15 characters are accepted, while "abc12" (5) or a
            // 16-character password is rejected.
            if(passWrap != null && passWrap.getText() != null && passWrap.getText().toString().length() <= 15 && passWrap.getText().toString().length() >= 6){
                return true;
            }else{
                Toast.makeText(this, "密码的格式不正确", Toast.LENGTH_LONG).show();
                return false;
            }
        }else{
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 获取等待框
     */
    public void getMask(){
        // Only the element at index 1 of the returned list is kept, cast to Dialog, so it can be
        // dismissed later.
        dialog = (Dialog)Util.getMask(this, R.layout.layout_loading).get(1);
    }

    /**
     * 将登录信息发送到服务器
     */
    private void regAccountToService(){
        /** 向服务器请求登录信息 */
        ArrayList<Object> data = new ArrayList<Object>();
        // The values are added in the same order as the field names passed below, so the account
        // pairs with "account" and the password with "password".
        data.add(""+accountWrap.getText().toString());
        data.add(""+passWrap.getText().toString());
        // The 1 passed here is the request code that resultOnActivity checks as whatService.
        OkHttpUtil.activityObjHttpService(new String[]{"account","password"}, data, "member/logining", new ResultVo(), 1,this);
    }

    @Override
    public void resultOnActivity(Object obj, int whatService) {
        super.resultOnActivity(obj, whatService);
        if(whatService == 1){
            Message msg = new Message();
            if(obj != null){
                rvo = (ResultVo)obj;
                // Branch order decides the code: success with member info and a nonzero id gives
                // 1, success with null member info gives 5, and success with member info whose id
                // is 0 matches no branch and falls through to 404.
                if(rvo != null && rvo.getSuccess().equals("success") && rvo.getMemberinfo() != null && rvo.getMemberinfo().getMemberId() != 0){
                    msg.what = 1;
                }else if(rvo != null && rvo.getSuccess().equals("isnoexist")){
                    msg.what = 2;
                }else if(rvo != null && rvo.getSuccess().equals("isnull")){
                    msg.what = 3;
                }else if(rvo != null && rvo.getSuccess().equals("fail")){
                    msg.what = 4;
                }else if(rvo != null && rvo.getSuccess().equals("success") && rvo.getMemberinfo() == null){
                    msg.what = 5;    //服务器异常
                }else{
                    msg.what = 404;
                }
            }else{
                msg.what = 404;
            }
            // Posting to the handler makes the dialog and toast work run on the thread that
            // created the handler, the activity's main thread.
            getCodeHandler.sendMessage(msg);
        }
    }

    Handler getCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before any branch runs, so it closes on success and on every
            // error code.
            dialog.dismiss();
            if(msg.what == 1){
                //登录成功
                storageMemberInfo();
                // The screen only closes on success; every other code leaves the form open for
                // another attempt.
                finish();
            }else if(msg.what == 2){
                //该手机号码未注册
                Toast.makeText(LoginActivity.this, "该手机号码还未注册",Toast.LENGTH_LONG).show();
            }else if(msg.what == 3){
                //参数异常
                Toast.makeText(LoginActivity.this, "参数异常",Toast.LENGTH_LONG).show();
            }else if(msg.what == 4){
                //密码不正确
                Toast.makeText(LoginActivity.this, "密码不正确",Toast.LENGTH_LONG).show();
            }else if(msg.what == 5){
                //服务器异常
                Toast.makeText(LoginActivity.this, "服务器异常",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(LoginActivity.this, "连接服务器失败，请检查网络连接是否异常",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 保存登录信息到全局变量和本地数据库
     */
    private void storageMemberInfo(){
        Contains.member = rvo.getMemberinfo();
        // The first-login flag and the cart count come from the top level of the response, not
        // from the member object, so they are copied separately.
        Contains.member.setFirstLogin(rvo.isFirstLogin());
        Contains.cartNum = rvo.getGoodsCount();
        MemberDao md = new MemberDao(this);
        // clearContact runs before insertContact, so the stored id, account and password are
        // written after whatever the DAO clears.
        md.clearContact();
        md.insertContact(rvo.getMemberinfo().getMemberId()+"",rvo.getMemberinfo().getAccount(),rvo.getMemberinfo().getPassword());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnWrap = null;
        accountWrap = null;
        passWrap = null;
        closeIcon = null;
        passCloseIcon = null;
        loginSubmit = null;
        regNewAccountWrap = null;
        forgetPassWrap = null;
        dialog = null;
        rvo = null;
    }

    /**
     * Keyed on view id, so only the two ids registered in initView change an icon; focus events
     * from any other view are ignored.
     */
    class OnFocusClass implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View view, boolean b) {
            switch (view.getId()){
                case R.id.accountWrap:
                    if(b){
                        closeIcon.setVisibility(View.VISIBLE);
                    }else{
                        closeIcon.setVisibility(View.GONE);
                    }
                    break;
                case R.id.passWrap:
                    if(b){
                        passCloseIcon.setVisibility(View.VISIBLE);
                    }else{
                        passCloseIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
