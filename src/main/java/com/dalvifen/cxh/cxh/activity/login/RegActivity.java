/*
 * Runs the phone sign-up screen. A tap on the code button checks the number, shows a loading
 * dialog and asks the server for an SMS code. A tap on submit checks the form locally, then posts
 * the account and password. Both replies come back through resultOnActivity, told apart by the ids
 * 1 and 2 passed with each request. It turns the server's status string into a what-code and sends
 * it to getCodeHandler or regHandler, which dismiss the dialog and then show a toast, start the
 * countdown or close the screen. The code reply kept in rvo is what later submits are checked
 * against.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.member.UserAgreementActivity;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyEditView;

import java.util.ArrayList;

/**
 * 注册页面
 */
public class RegActivity extends BaseActivity {

    private LinearLayout returnWrap;                //返回按钮

    private EditText accountWrap;                //登录账号输入框

    private MyEditView passWrap;                      //登录密码输入框

    private MyEditView rePassWrap;                    //重复输入密码输入框

    private ImageView closeIcon;                   //输入账号后的删除账号按钮

    private ImageView passCloseIcon;              //输入密码后的删除密码按钮

    private ImageView rePassCloseIcon;              //输入重复密码后的删除重复密码按钮

    private TextView getCodeWrap;               //获取验证码按钮

    private EditText codeWrap;            //验证码输入框

    private TextView loginSubmit;               //注册提交按钮

    private TextView userAngreeWrap;          //用户协议

    private Dialog reNameDialog;         //等待框

    /**
     * Rebuilt by isStartTime each time a code is granted; onDestroy removes it from mHandler.
     */
    private Runnable mRunnable;                //定时器

    private Handler mHandler;                  //定时器Handler

    /**
     * Holds the latest SMS-code reply; submit is refused until it carries a rand code, and
     * allDataIsOk compares the typed code with it.
     */
    private ResultVo rvo;                        //请求结果集

    /**
     * Latest registration reply, read only for its status in resultOnActivity.
     */
    private ResultVo regRvo;

    /**
     * Starts at 61 because each tick decrements before drawing, so the first tick shows 60s; it is
     * set back to 61 when a countdown ends.
     */
    private int time = 61;              //获取验证码的倒计时秒数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);

        accountWrap = (EditText) findViewById(R.id.accountWrap);
        accountWrap.setOnFocusChangeListener(new OnFocusClass());

        passWrap = (MyEditView) findViewById(R.id.passWrap);
        passWrap.setOnFocusChangeListener(new OnFocusClass());

        closeIcon = (ImageView) findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this);

        passCloseIcon = (ImageView) findViewById(R.id.passCloseIcon);
        passCloseIcon.setOnClickListener(this);

        rePassCloseIcon = (ImageView) findViewById(R.id.rePassCloseIcon);
        rePassCloseIcon.setOnClickListener(this);

        rePassWrap = (MyEditView) findViewById(R.id.rePassWrap);
        rePassWrap.setOnFocusChangeListener(new OnFocusClass());

        getCodeWrap = (TextView) findViewById(R.id.getCodeWrap);
        getCodeWrap.setOnClickListener(this);

        codeWrap = (EditText) findViewById(R.id.codeWrap);

        loginSubmit = (TextView) findViewById(R.id.loginSubmit);
        loginSubmit.setOnClickListener(this);

        userAngreeWrap = (TextView) findViewById(R.id.userAngreeWrap);
        userAngreeWrap.setOnClickListener(this);


        // Plain Handler bound to the thread running initView; it drives the countdown ticks.
        mHandler = new Handler();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.closeIcon:
                if(accountWrap != null){
                    accountWrap.setText("");
                }
                break;
            case R.id.getCodeWrap:
                // Disabled first so repeated taps cannot send more requests while one is pending;
                // it is enabled again on a bad number, on any failed reply, or when the countdown
                // ends.
                getCodeWrap.setEnabled(false);
                // Only the length is checked, so any 11 characters pass, while a 10-character
                // entry is rejected here with a toast.
                if(accountWrap != null && accountWrap.getText() != null && accountWrap.getText().toString().length() == 11){
                    //请求验证码
                    getMask();
                    getCodeFromService();
                }else{
                    getCodeWrap.setEnabled(true);
                    Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.passCloseIcon:
                if(passWrap != null){
                    passWrap.setText("");
                }
                break;
            case R.id.loginSubmit:
                // Submit needs an earlier code reply that carries a rand code; without one the
                // form is not even checked.
                if(rvo == null || rvo.getRandCode() == null){
                    Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show();
                }else{
                    if(allDataIsOk()){
                        getMask();
                        regAccountToService();
                    }
                }
                break;
            case R.id.rePassCloseIcon:
                if(rePassWrap != null){
                    rePassWrap.setText("");
                }
                break;
            case R.id.userAngreeWrap:{
                //查看用户协议
                Intent intent = new Intent().setClass(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 向服务器请求短信验证码
     */
    private void getCodeFromService(){
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(accountWrap.getText().toString());
        // The 1 tags this request so resultOnActivity routes its reply to getCodeHandler.
        OkHttpUtil.activityObjHttpService(new String[]{"account"}, data, "member/duanxinValidate", new ResultVo(), 1,this);
    }

    /**
     * 将注册信息发送到服务器
     */
    private void regAccountToService(){
        ArrayList<Object> data = new ArrayList<Object>();
        // Values line up with the key array by position: account first, then password.
        data.add(""+accountWrap.getText().toString());
        data.add(""+passWrap.getText().toString());
        // The 2 tags this request so its reply is routed to regHandler.
        OkHttpUtil.activityObjHttpService(new String[]{"account","password"}, data, "member/reg_f", new ResultVo(), 2,this);
    }

    /**
     * 获取等待框
     */
    public void getMask(){
        // Keeps the element at index 1 of the list Util.getMask returns, as the dialog the result
        // handlers dismiss; each request is preceded by a call here so the handlers dismiss the
        // dialog shown for it.
        reNameDialog = (Dialog)Util.getMask(this, R.layout.layout_loading).get(1);
    }


    /**
     * Only maps a reply to a Message code and leaves all UI work to the handlers. For whatService
     * 1, success with a rand code gives 1, isexist gives 2, error gives 3 and accountisnull gives
     * 4. For whatService 2, success gives 1, isnull gives 2, fail gives 3 and isexist gives 4. A
     * null reply or any other status gives 404, which shows the connection-failure toast.
     */
    @Override
    public void resultOnActivity(Object obj, int whatService) {
        super.resultOnActivity(obj, whatService);
        if(whatService == 1){
            Message msg = new Message();
            if(obj != null){
                // rvo is replaced by every code reply, whatever its status.
                rvo = (ResultVo)obj;
                if(rvo != null && rvo.getSuccess().equals("success") && rvo.getRandCode() != null){
                    msg.what = 1;
                }else if(rvo != null && rvo.getSuccess().equals("isexist")){
                    msg.what = 2;
                }else if(rvo != null && rvo.getSuccess().equals("error")){
                    msg.what = 3;
                }else if(rvo != null && rvo.getSuccess().equals("accountisnull")){
                    msg.what = 4;
                }else{
                    msg.what = 404;
                }
            }else{
                msg.what = 404;
            }
            getCodeHandler.sendMessage(msg);
        }else if(whatService == 2){
            Message msg = new Message();
            if(obj != null){
                regRvo = (ResultVo)obj;
                if(regRvo != null && regRvo.getSuccess().equals("success")){
                    msg.what = 1;
                }else if(regRvo != null && regRvo.getSuccess().equals("isnull")){
                    msg.what = 2;
                }else if(regRvo != null && regRvo.getSuccess().equals("fail")){
                    msg.what = 3;
                }else if(regRvo != null && regRvo.getSuccess().equals("isexist")){
                    msg.what = 4;
                }else{
                    msg.what = 404;
                }
            }else{
                msg.what = 404;
            }
            regHandler.sendMessage(msg);
        }
    }

    /**
     * Created during activity construction with no looper given, so its messages run on the thread
     * that built the activity, where the views may be touched.
     */
    Handler getCodeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy the view fields and dialog are null, so late replies are dropped
            // here.
            if (isDestroyed()) return;
            reNameDialog.dismiss();
            if(msg.what == 1){
                //开始计时
                isStartTime();
            }else if(msg.what == 2){
                getCodeWrap.setEnabled(true);
                Toast.makeText(RegActivity.this, "该手机号码已经被注册",Toast.LENGTH_LONG).show();
            }else if(msg.what == 3){
                getCodeWrap.setEnabled(true);
                Toast.makeText(RegActivity.this, "获取验证码失败，请稍后再试",Toast.LENGTH_LONG).show();
            }else if(msg.what == 4){
                getCodeWrap.setEnabled(true);
                Toast.makeText(RegActivity.this, "参数异常",Toast.LENGTH_LONG).show();
            }else{
                getCodeWrap.setEnabled(true);
                Toast.makeText(RegActivity.this, "连接服务器失败，请检查网络连接是否异常",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 验证码倒计时
     */
    private void isStartTime() {
        // Each tick decrements, redraws and reposts itself one second later. When a tick brings
        // time to 0, the pending repost is cancelled, the button is re-enabled, the prompt text
        // comes back and time returns to 61. So a full run shows 60s down to 1s, then the prompt.
        mRunnable = new Runnable() {
            public void run() {
                time--;
                getCodeWrap.setTextColor(ContextCompat.getColor(RegActivity.this,R.color.hintFontColor));
                getCodeWrap.setText(time+"s后重新获取");
                // Reposted before the end check, so on the last tick the removeCallbacks below is
                // what stops the repeat.
                mHandler.postDelayed(mRunnable, 1000);
                if (time<=0) {
                    mHandler.removeCallbacks(mRunnable);
                    getCodeWrap.setEnabled(true);
                    getCodeWrap.setTextColor(ContextCompat.getColor(RegActivity.this,R.color.mainFontColor));
                    getCodeWrap.setText("点击获取验证码");
                    time = 61;
                }
            }
        };
        // The first tick runs at once, not after one second.
        mHandler.post(mRunnable);
    }

    /**
     *  注册结果处理
     */
    Handler regHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            // Only what 1 closes the screen; every other code shows its toast and leaves the form
            // filled so the user can retry.
            reNameDialog.dismiss();
            if(msg.what == 1){
                //注册成功
                Toast.makeText(RegActivity.this, "恭喜您，注册成功",Toast.LENGTH_LONG).show();
                finish();
            }else if(msg.what == 2){
                //参数异常
                Toast.makeText(RegActivity.this, "参数异常",Toast.LENGTH_LONG).show();
            }else if(msg.what == 3){
                //注册失败
                Toast.makeText(RegActivity.this, "注册失败，请稍后再试",Toast.LENGTH_LONG).show();
            }else if(msg.what == 4){
                //该账号已经被注册
                Toast.makeText(RegActivity.this, "该账号已经被注册",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(RegActivity.this, "连接服务器失败，请检查网络连接是否异常",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Checks the account length, then the password length, then the repeat match, then the code,
     * and stops at the first failure with its own toast. The password must be 6 to 15 characters
     * inclusive: "abc12" (5) fails and "abcdef" (6) passes. The code is compared as exact text
     * with rvo's rand code, which relies on onClick having already confirmed rvo is set.
     */
    private boolean allDataIsOk() {
        if(accountWrap != null && accountWrap.getText().toString().length() == 11){
            if(passWrap != null && passWrap.getText().toString().length() <= 15 && passWrap.getText().toString().length() >= 6){
                if(rePassWrap == null || !rePassWrap.getText().toString().equals(passWrap.getText().toString())){
                    Toast.makeText(this, "密码与重复密码不一致", Toast.LENGTH_LONG).show();
                    return false;
                }else{
                    //校验验证码
                    if(codeWrap == null || codeWrap.getText() == null || !codeWrap.getText().toString().equals(rvo.getRandCode())){
                        Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
                        return false;
                    }else{
                        return true;
                    }
                }
            }else{
                Toast.makeText(this, "密码的格式不正确", Toast.LENGTH_LONG).show();
                return false;
            }
        }else{
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the countdown while mHandler is still set; otherwise a pending tick would later
        // run against the nulled getCodeWrap.
        mHandler.removeCallbacks(mRunnable);
        returnWrap = null;
        accountWrap = null;
        passWrap = null;
        rePassWrap = null;
        closeIcon = null;
        passCloseIcon = null;
        rePassCloseIcon = null;
        getCodeWrap = null;
        codeWrap = null;
        rvo = null;
        regRvo = null;
        mRunnable = null;
        mHandler = null;
        loginSubmit = null;
        reNameDialog = null;

    }

    /**
     * Shows each field's clear icon only while that field has focus, for the account, password and
     * repeat fields; focus changes on any other view are ignored.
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
                case R.id.rePassWrap:
                    if(b){
                        rePassCloseIcon.setVisibility(View.VISIBLE);
                    }else{
                        rePassCloseIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
