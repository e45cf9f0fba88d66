/*
 * Lets the signed-in member change their password. Typed values are checked on the device against
 * length limits and against the password cached in Contains.member. If they pass, a loading dialog
 * is shown and a request is sent through OkHttpUtil with work code 1. The reply arrives in
 * resultOnActivity, which maps it to a message code for getCodeHandler. The handler dismisses the
 * dialog and shows a toast. On success it also writes the new password to the cached member and
 * MemberDao, then closes the screen.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.app.Dialog;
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

import java.util.ArrayList;

/**
 * 描述：修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
    private LinearLayout returnWrap;       //返回按钮
    private EditText oldPassWrap;          //输入框（旧密码）
    private EditText passWrap;            //输入框（密码）
    private EditText rePassWrap;        //再次输入框（密码）

    private ImageView oldPassCloseIcon;    //清除图标（旧密码）
    private ImageView passCloseIcon;      //清除图标（密码）
    private ImageView rePassCloseIcon;  //清除图标（密码）
    private TextView submit;                //提交按钮

    /**
     * Created by getMask on each valid submit and dismissed by getCodeHandler, so the handler
     * relies on getMask having run before the request.
     */
    private Dialog reNameDialog;  //遮罩窗口
    /**
     * Holds the most recent reply to the password request.
     */
    private ResultVo rvo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Runs after setContentView because initView looks up views that exist only once the
        // layout is inflated.
        initView();
    }

    @Override
    public void initView() {
        //初始化父类元素
        super.initView();
        //实例化返回按钮
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        //设置返回按钮点击事件
        returnWrap.setOnClickListener(this);

        //实例化输入框（旧密码）
        oldPassWrap = (EditText) findViewById(R.id.oldPassWrap);
        //输入框获得焦点改变类
        oldPassWrap.setOnFocusChangeListener(new OnFocusClass());

        //实例化输入框（密码）
        passWrap = (EditText) findViewById(R.id.passWrap);
        //输入框获得焦点改变类
        passWrap.setOnFocusChangeListener(new OnFocusClass());

        //实例化再次输入框（密码）
        rePassWrap = (EditText) findViewById(R.id.rePassWrap);
        //输入框获得焦点改变类
        rePassWrap.setOnFocusChangeListener(new OnFocusClass());

        //实例化关闭图标（旧密码）
        oldPassCloseIcon = (ImageView) findViewById(R.id.oldPassCloseIcon);
        //设置关闭图标点击事件（旧密码）
        oldPassCloseIcon.setOnClickListener(this);
        //实例化关闭图标（密码）
        passCloseIcon = (ImageView) findViewById(R.id.passCloseIcon);
        //设置关闭图标点击事件（密码）
        passCloseIcon.setOnClickListener(this);
        //实例化关闭图标（再次输入密码）
        rePassCloseIcon = (ImageView) findViewById(R.id.rePassCloseIcon);
        //设置关闭图标点击事件（再次输入密码）
        rePassCloseIcon.setOnClickListener(this);

        //实例化提交按钮
        submit = (TextView) findViewById(R.id.submit);
        //设置提交按钮点击事件
        submit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        //执行父类点击事件
        super.onClick(view);
        // Each clear icon empties only its own field; the return button closes the screen without
        // sending anything.
        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.submit:
                // The dialog is shown before the request so it is already set when the handler
                // dismisses it.
                if (isOk() == true) {
                    getMask();
                    modifyPassToService();
                }
                break;
            case R.id.passCloseIcon:
                passWrap.setText("");
                break;
            case R.id.rePassCloseIcon:
                rePassWrap.setText("");
                break;
            case R.id.oldPassCloseIcon:
                oldPassWrap.setText("");
                break;
        }
    }

    //验证数据
    private boolean isOk() {
        // Checks run in order and stop at the first failure, which shows its own toast. For
        // example, an old password of "abc" has length 3, below the minimum of 6, so only the
        // old-password format toast appears. The accepted length range is 6 to 15 characters
        // inclusive for all three fields.
        boolean mark = false;
        //验证旧密码
        if (oldPassWrap == null || oldPassWrap.getText().toString().length() > 15 || oldPassWrap.getText().toString().length() < 6) {
            //提示
            Toast.makeText(this, "旧密码的格式不正确呀", Toast.LENGTH_LONG).show();
        } else if (!oldPassWrap.getText().toString().equals(Contains.member.getPassword() + "")) {
            //提示
            Toast.makeText(this, "旧密码不正确哦", Toast.LENGTH_LONG).show();
        } else if (passWrap == null || passWrap.getText().toString().length() > 15 || passWrap.getText().toString().length() < 6) {
            //提示
            Toast.makeText(this, "新密码的格式不正确呀", Toast.LENGTH_LONG).show();
        } else if (rePassWrap == null || rePassWrap.getText().toString().length() > 15 || rePassWrap.getText().toString().length() < 6) {
            //提示
            Toast.makeText(this, "重复新密码的格式不正确呢", Toast.LENGTH_LONG).show();
        } else if (!passWrap.getText().toString().equals(rePassWrap.getText().toString())) {
            //提示
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_LONG).show();
        } else {
            // Reached only when the old password matches the cached one and both new entries are
            // valid and identical.
            mark = true;
        }
        return mark;
    }

    //修改密码
    private void modifyPassToService() {
        //参数
        ArrayList<Object> pars = new ArrayList<Object>();
        // The position of each value must match the key at the same index in the name array passed
        // below: memberId, oldPwd, newPwd.
        pars.add(Contains.member.getMemberId() + "");  //用户Id
        // Sends the cached password rather than the typed one; isOk has already required them to
        // be equal.
        pars.add(Contains.member.getPassword() + "");  //用户旧密码
        pars.add(passWrap.getText().toString() + "");          //用户新密码
        //提交修改密码
        OkHttpUtil.activityObjHttpService(new String[]{"memberId", "oldPwd", "newPwd"}, pars, "member/modifyPassword", new ResultVo(), 1, this);
    }

    @Override
    public void resultOnActivity(Object result, int work) {
        //执行父类数据处理方法
        super.resultOnActivity(result, work);
        //修改密码结果
        if (work == 1) {
            // Maps the reply status to a message code: "success" to 1, "fail" to 2, "isnull" to 3
            // and "error" to 4. A null result, a null status or any other text gives 404.
            Message msg = new Message();
            if (result != null) {
                rvo = (ResultVo) result;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("error")) {
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("isnull")) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // The handler was created with no looper argument, so it is tied to the thread that
            // built the activity. The dialog and the toasts are handled there.
            getCodeHandler.sendMessage(msg);
        }

    }

    //修改密码结果处理机制
    Handler getCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //去除遮罩
            reNameDialog.dismiss();
            // Code 404 and any other unmatched code fall through to the last branch, the
            // connection-failure toast.
            if (msg.what == 1) { //修改密码成功
                //把当前用户信息写入内存
                updateMemberToData();
                //提示
                Toast.makeText(ModifyPasswordActivity.this, "修改密码成功，要记住哦", Toast.LENGTH_LONG).show();
                // Only success closes the screen; every other outcome leaves the typed values in
                // place for another try.
                finish();
            } else if (msg.what == 2) {
                //提示
                Toast.makeText(ModifyPasswordActivity.this, "修改密码失败，你可以等一下再试试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                //提示
                Toast.makeText(ModifyPasswordActivity.this, "参数不正确，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                //提示
                Toast.makeText(ModifyPasswordActivity.this, "旧密码错了哦，好好想一想再试试", Toast.LENGTH_LONG).show();
            } else {
                //提示
                Toast.makeText(ModifyPasswordActivity.this, "连接服务器失败，请检查网络连接是否异常", Toast.LENGTH_LONG).show();
            }
        }
    };

    //状态遮罩方法
    public void getMask() {
        // Util.getMask returns a list, and the element at index 1 is the dialog kept here.
        reNameDialog = (Dialog) (Util.getMask(this, R.layout.layout_loading).get(1));
    }

    //把当前用户信息写入内存和数据库
    private void updateMemberToData() {
        MemberDao md = new MemberDao(this);
        // The stored record is cleared first and then inserted again with the current id, account
        // and the new password.
        md.clearContact();
        // Reads the new password from passWrap, which isOk has already required to equal
        // rePassWrap.
        Contains.member.setPassword(passWrap.getText() + "");
        //把当前用户信息写入数据库
        md.insertContact(Contains.member.getMemberId() + "", Contains.member.getAccount(), Contains.member.getPassword());
    }

    //输入框区分类
    class OnFocusClass implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean isFocus) {
            // Each password field shows its clear icon only while it has focus and hides it when
            // focus leaves, so at most one icon tied to focus is visible at a time.
            switch (view.getId()) {
                case R.id.passWrap:
                    if (isFocus) {  //获得焦点执行
                        passCloseIcon.setVisibility(View.VISIBLE);
                    } else {
                        passCloseIcon.setVisibility(View.GONE);
                    }
                    break;
                case R.id.oldPassWrap:
                    if (isFocus) {  //获得焦点执行
                        oldPassCloseIcon.setVisibility(View.VISIBLE);
                    } else {
                        oldPassCloseIcon.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rePassWrap:
                    if (isFocus) {  //获得焦点执行
                        rePassCloseIcon.setVisibility(View.VISIBLE);
                    } else {
                        rePassCloseIcon.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
