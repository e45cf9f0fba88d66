/*
 * Lets the user set a new password for an account handed over in the launching intent. The user
 * types the password twice. Submit checks it locally, shows a loading mask and posts the account
 * and password to "member/getPwd" under tag 1. resultOnActivity turns the server's status string
 * into a message code. setNewPassHandler then closes the mask, shows the matching toast, and
 * finishes the screen only on success. A focus listener on each field shows that field's clear
 * icon only while it has focus.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyEditView;

import java.util.ArrayList;

/**
 * 功 能:设置新密码
 */
public class SetNewPassActivity extends BaseActivity {

    private LinearLayout returnWrap;
    private ImageView passCloseIcon;
    private ImageView rePassCloseIcon;
    private MyEditView passWrap;
    private MyEditView rePassWrap;
    private TextView submitWrap;
    private Dialog dialog;
    private Intent intent;
    /**
     * Account taken from the launching intent; it stays null when the extra is absent or null, and
     * is sent as the first request parameter.
     */
    private String account;
    /**
     * Last parsed server result, kept so its status string can be compared.
     */
    private ResultVo rvo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_pass);
        initView();
    }


    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        passWrap = (MyEditView) findViewById(R.id.passWrap);
        passWrap.setOnFocusChangeListener(new OnFocusClass());
        passCloseIcon = (ImageView) findViewById(R.id.passCloseIcon);
        passCloseIcon.setOnClickListener(this);
        rePassCloseIcon = (ImageView) findViewById(R.id.rePassCloseIcon);
        rePassCloseIcon.setOnClickListener(this);
        rePassWrap = (MyEditView) findViewById(R.id.rePassWrap);
        rePassWrap.setOnFocusChangeListener(new OnFocusClass());
        submitWrap = (TextView) findViewById(R.id.submitWrap);
        submitWrap.setOnClickListener(this);

        //获取传过来的账号
        intent = getIntent();
        // Both the extra's presence and a non-null value are checked before the account is copied.
        if (intent != null && intent.hasExtra("account")) {
            if (intent.getStringExtra("account") != null) {
                account = "" + intent.getStringExtra("account");
            }
        }

    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap://返回点击跳转
                finish();
                break;
            case R.id.submitWrap://点击提交
                // Validation runs first, and the mask is created before the request is sent, so
                // the handler has a dialog to dismiss when the answer arrives.
                if (allDataIsOk()) {
                    getMask();
                    setNewPassToService();
                }
                break;
            case R.id.passCloseIcon://清除文字
                if (passWrap != null) {
                    passWrap.setText("");
                }
                break;
            case R.id.rePassCloseIcon://清除文字
                if (rePassWrap != null) {
                    rePassWrap.setText("");
                }
                break;
        }
    }

    /**
     * 功能：获取遮罩层
     */
    public void getMask() {
        // Util.getMask returns a list whose second element is the dialog of the loading mask; it
        // is kept so the handler can dismiss it.
        ArrayList<Object> viewAndPopup = Util.getMask(this, R.layout.layout_loading);
        dialog = (Dialog) viewAndPopup.get(1);
    }

    /**
     * 功能:通过账号提交新密码
     */
    private void setNewPassToService() {
        // Values are added in the same order as the key array passed below: index 0 pairs with
        // "account" and index 1 with "password".
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + account);
        data.add("" + passWrap.getText().toString());

        // Tag 1 marks this request; resultOnActivity acts only when the same tag comes back.
        OkHttpUtil.activityObjHttpService(new String[]{"account", "password"}, data, "member/getPwd", new ResultVo(), 1, this);
    }

    // 方法解释：请求下来的数据处理
    // 参数1：请求下来的数据
    // 参数2：返回标识符
    public void resultOnActivity(Object obj, int tag) {
        super.resultOnActivity(obj, tag);
        // Maps the status string to a message code: success to 1, isnull to 2, hasSpecial to 3,
        // notMobileNO to 4, fail to 5. Any other status, or a null result, gives 404. For example,
        // "fail" sends what=5.
        if (tag == 1) {
            Message msg = new Message();
            if (obj != null) {
                this.rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess().equals("isnull")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess().equals("hasSpecial")) {
                    msg.what = 3;
                } else if (rvo != null && rvo.getSuccess().equals("notMobileNO")) {
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 5;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // The outcome is passed through the Handler so the dialog and toasts are handled on
            // the thread whose looper the handler is bound to.
            setNewPassHandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the activity.
     */
    Handler setNewPassHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The mask is dismissed for every code before the toast. Only code 1 also finishes the
            // screen; the other codes leave the form open for another try.
            dialog.dismiss();
            if (msg.what == 1) {
                Toast.makeText(SetNewPassActivity.this, "新密码设置成功，不要轻易告诉别人哦", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 2) {
                Toast.makeText(SetNewPassActivity.this, "参数有为空的", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(SetNewPassActivity.this, "密码不能有特殊字符，请重新设置新密码", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(SetNewPassActivity.this, "设置新密码的账号异常", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                Toast.makeText(SetNewPassActivity.this, "设置新密码失败，请稍后再试哈", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SetNewPassActivity.this, "连接服务器失败，请检查网络连接是否异常", Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * 功能：判断数据的正确性
     */
    private boolean allDataIsOk() {
        boolean isOk = true;
        if (passWrap != null) {//判断是否为空
            // Length is checked inclusively, so 6 to 15 characters pass: "abc123" (6) reaches the
            // match check, while a 5- or 16-character password gets the format toast.
            if ((passWrap.getText().toString().length() <= 15) && (passWrap.getText().toString().length() >= 6)) {
                // A missing confirm field counts as a mismatch, as does any difference in text.
                if (rePassWrap == null || !rePassWrap.getText().toString().equals(passWrap.getText().toString())) {
                    Toast.makeText(this, "密码与重复密码不一致", Toast.LENGTH_LONG).show();
                    isOk = false;
                }
            } else {
                Toast.makeText(this, "密码的格式不正确", Toast.LENGTH_LONG).show();
                isOk = false;
            }
        } else {
            Toast.makeText(this, "密码的格式不正确", Toast.LENGTH_LONG).show();
            isOk = false;
        }
        return isOk;
    }

    /**
     * 控件焦点事件
     */
    class OnFocusClass implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Shared by both fields: the view id picks which clear icon to show while its field
            // has focus and to hide when focus leaves.
            switch (view.getId()) {
                case R.id.passWrap:
                    if (b) {
                        passCloseIcon.setVisibility(View.VISIBLE);
                    } else {
                        passCloseIcon.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rePassWrap:
                    if (b) {
                        rePassCloseIcon.setVisibility(View.VISIBLE);
                    } else {
                        rePassCloseIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the views, dialog, intent and data held by the activity once it is destroyed.
        this.passCloseIcon = null;
        this.rePassCloseIcon = null;
        this.passWrap = null;
        this.rePassWrap = null;
        this.submitWrap = null;
        this.dialog = null;
        this.intent = null;
        this.account = null;
        this.rvo = null;
    }
}
