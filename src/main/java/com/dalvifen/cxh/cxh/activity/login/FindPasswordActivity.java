/*
 * Password-recovery screen that checks a phone number with an SMS code before handing over to
 * SetNewPassActivity. Tapping the get-code button checks that the input is 11 characters long. It
 * then shows a loading dialog and posts the account with flag updatePassword to
 * member/duanxinValidate. The reply comes through resultOnActivity, is turned into a code and is
 * handled by getCodeHandler. On success the account field is locked and a resend countdown runs on
 * mHandler. Submit compares the typed code with the code held in the last reply, with no further
 * server call.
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
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

public class FindPasswordActivity extends BaseActivity {
    private LinearLayout returnWrap;//返回按钮
    private TextView submitWrap;//提交按钮
    private EditText accountWrap;//用户名
    private ImageView closeIcon;//删除用户名按钮
    private EditText codeWrap;//验证码容器
    private TextView getCodeWrap;//获取验证码按钮
    /**
     * Starts one above 60 because each tick decrements before displaying, so the button first
     * reads 60s and is re-enabled when the count reaches 0.
     */
    private int time = 61;//倒计时秒数
    private Handler mHandler;//计时器
    private Runnable mRunnable;//计时器线程
    private Dialog reNameDialog;//加载提示框
    /**
     * Last parsed reply, kept for the submit check; any non-null reply replaces it, including
     * failed ones.
     */
    private ResultVo rvo;//服务器返回实体
    //获取验证码
    Handler getCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            // A request is sent only after getMask, so the dialog set there is the one dismissed
            // on every path.
            reNameDialog.dismiss();
            if(msg.what == 1){
                // Removing the key listener makes the field uneditable, so submit passes on the
                // same number the code was sent to; the focus listener is dropped so the clear
                // icon cannot reappear.
                accountWrap.setKeyListener(null);
                closeIcon.setVisibility(View.GONE);
                accountWrap.setOnFocusChangeListener(null);
                isStartTime();
            }else if (msg.what == 2){
                // Failure paths re-enable the button the click disabled, allowing another request.
                getCodeWrap.setEnabled(true);
                Toast.makeText(FindPasswordActivity.this,"找回密码使用的账号为空呀",Toast.LENGTH_LONG).show();
            }else if (msg.what == 3){
                getCodeWrap.setEnabled(true);
                Toast.makeText(FindPasswordActivity.this,"找回密码使用的账号不是手机号码呢",Toast.LENGTH_LONG).show();
            }else if (msg.what == 4){
                getCodeWrap.setEnabled(true);
                Toast.makeText(FindPasswordActivity.this,"该账号还没有注册会员呀",Toast.LENGTH_LONG).show();
            }else if (msg.what == 5){
                getCodeWrap.setEnabled(true);
                Toast.makeText(FindPasswordActivity.this,"服务器异常了，请稍后再试",Toast.LENGTH_LONG).show();
            }else{
                getCodeWrap.setEnabled(true);
                Toast.makeText(FindPasswordActivity.this,"连接服务器失败，请检查网络连接是否异常",Toast.LENGTH_LONG).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_find_pass);
        initView();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView(){
        super.initView();
        returnWrap = (LinearLayout)super.findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        accountWrap = (EditText)super.findViewById(R.id.accountWrap);
        accountWrap.setOnFocusChangeListener(new OnFocusClass());
        closeIcon = (ImageView)super.findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(this);
        getCodeWrap = (TextView)super.findViewById(R.id.getCodeWrap);
        getCodeWrap.setOnClickListener(this);
        codeWrap = (EditText)super.findViewById(R.id.codeWrap);
        submitWrap =(TextView)super.findViewById(R.id.submitWrap);
        submitWrap.setOnClickListener(this);
        mHandler = new Handler();
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData(){
        super.loadData();

    }

    /**
     * 重写View.OnClickListener接口里面的点击事件
     * @param view view
     */
    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.returnWrap:
                finish();
                break;
            case R.id.submitWrap:
                // Needs a received code and a non-empty, exactly equal entry; for example,
                // received 1234 and typed 1234 passes, while typed 1243 gives the mismatch toast.
                if( rvo !=null && rvo.getRandCode()!=null && codeWrap.getText()!=null && !codeWrap.getText().toString().equals("") && (rvo.getRandCode().equals(codeWrap.getText().toString()))){
                    //验证成功
                    Intent intent = new Intent().setClass(FindPasswordActivity.this,SetNewPassActivity.class);
                    intent.putExtra("account",""+accountWrap.getText().toString());
                    startActivity(intent);
                    finish();
                }else if(rvo!=null && rvo.getRandCode()!=null){
                    Toast.makeText(FindPasswordActivity.this,"验证码为空或者不匹配",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(FindPasswordActivity.this,"你还没有获取验证码呢",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.closeIcon:
                if (accountWrap!=null){
                    accountWrap.setText("");
                }
                break;
            case R.id.getCodeWrap:
                // Disabled first so repeated taps cannot send several requests while one is
                // pending.
                getCodeWrap.setEnabled(false);
                // Only the length is checked here; a non-mobile number is reported by the server
                // as code 3.
                if(accountWrap!=null && accountWrap.getText()!=null && accountWrap.getText().toString().length() == 11){
                    getMask();
                    getCodeFromService();
                }else {
                    getCodeWrap.setEnabled(true);
                    Toast.makeText(FindPasswordActivity.this,"手机号码为空或者格式不正确啦",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 获取验证码后,倒计时方法
     */
    private void isStartTime(){
        mRunnable = new Runnable() {
            @Override
            public void run() {
                time --;
                getCodeWrap.setTextColor(ContextCompat.getColor(FindPasswordActivity.this,R.color.hintFontColor));
                getCodeWrap.setText(time+"s后重新获取");
                // Re-posted before the check; on the last tick removeCallbacks cancels this post
                // and the loop ends.
                mHandler.postDelayed(mRunnable,1000);
                if(time<=0){
                    mHandler.removeCallbacks(mRunnable);
                    getCodeWrap.setEnabled(true);
                    getCodeWrap.setTextColor(ContextCompat.getColor(FindPasswordActivity.this,R.color.mainFontColor));
                    getCodeWrap.setText("点击获取验证码");
                    // Reset so a later successful request counts down from 60 again.
                    time = 61;
                }
            }
        };
        mHandler.post(mRunnable);
    }
    /**
     * 自定义焦点监听类
     */
    class OnFocusClass implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()){
                case R.id.accountWrap:
                    // The clear icon shows only while the account field has focus.
                    if(hasFocus){
                        closeIcon.setVisibility(View.VISIBLE);
                    }else{
                        closeIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
    private void getCodeFromService() {
        ArrayList<Object> data = new ArrayList<>();
        data.add(""+accountWrap.getText().toString());
        // Values are added in the same order as names below: account first, then flag.
        data.add("updatePassword");
        String [] names = {"account","flag"};//请求参数的名字
        String url = "member/duanxinValidate";//请求连接
        OkHttpUtil.activityObjHttpService(names, data, url,new ResultVo(),1,FindPasswordActivity.this);
    }
    /**
     * 获取进度遮罩层
     */
    public void getMask(){
        // Element 1 of the list from Util.getMask is cast to Dialog and kept so getCodeHandler can
        // dismiss it.
        reNameDialog =(Dialog) Util.getMask(FindPasswordActivity.this,R.layout.layout_loading).get(1);
    }
    /**
     * activity接受通讯方法
     * @param obj 返回的对象
     * @param methodState 方法标志
     */
    @Override
    public void resultOnActivity(Object obj,int methodState){
        super.resultOnActivity(obj,methodState);
        if(methodState == 1){
            Message msg = new Message();
            if (obj!=null){
                rvo = (ResultVo)obj;
                // Code 1 needs both the success status and a code to compare against at submit.
                if(rvo!=null&&rvo.getSuccess().equals("success")&&rvo.getRandCode()!=null){
                    msg.what = 1;
                }else if(rvo!=null&&rvo.getSuccess().equals("accountisnull")){
                    msg.what = 2;
                }else if(rvo!=null&&rvo.getSuccess().equals("notMobileNO")){
                    msg.what = 3;
                }else if(rvo!=null&&rvo.getSuccess().equals("isnoexist")){
                    msg.what = 4;
                }else if(rvo!=null&&rvo.getSuccess().equals("error")){
                    msg.what = 5;
                }else {
                    msg.what = 404;
                }
            }else {
                msg.what = 404;
            }
            getCodeHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending countdown tick before the views it updates are cleared.
        mHandler.removeCallbacks(mRunnable);
        returnWrap = null;//返回按钮
        accountWrap = null;//用户名
        closeIcon = null;//删除用户名按钮
        getCodeWrap = null;//获取验证码按钮
        codeWrap = null;//验证码容器
        rvo = null;
        mRunnable = null;
        mHandler = null;
        submitWrap = null;
        reNameDialog = null;
    }
}
