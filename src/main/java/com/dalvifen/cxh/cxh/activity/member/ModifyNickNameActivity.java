/*
 * Lets a member change their nickname. The submit button checks the text, shows a loading dialog
 * and sends the member id and new nickname to "member/editMemberInfo" with request code 1. The
 * reply comes back in resultOnActivity, which turns the ResultVo success string into a message
 * code and posts it to getCodeHandler. The handler closes the dialog and shows a toast; on success
 * it also writes the new nickname into the shared Contains.member and closes the screen. getMask
 * must run before the request, because the handler dismisses the dialog that getMask stores.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.app.Dialog;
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
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyEditView;

import java.util.ArrayList;

/**
 * 修改昵称
 */
public class ModifyNickNameActivity extends BaseActivity {
    // 返回键
    private LinearLayout returnWrap;
    private MyEditView nickNameWrap;
    private TextView submit;
    private ImageView nickNameCloseIcon;
    /**
     * Loading dialog set by getMask; getCodeHandler dismisses it on every reply.
     */
    private Dialog reNameDialog;
    private ResultVo rvo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        nickNameWrap = (MyEditView) findViewById(R.id.nickNameWrap);
        // The focus listener shows the clear icon only while the field has focus.
        nickNameWrap.setOnFocusChangeListener(new OnFocusClass());
        nickNameCloseIcon = (ImageView) findViewById(R.id.nickNameCloseIcon);
        nickNameCloseIcon.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.returnWrap:
            finish();
            break;
        case R.id.submit:// 提交修改
            // Only valid input shows the loading mask and sends the request; otherwise isOk has
            // already shown a toast.
            if (isOk()) {
                getMask();
                modifyNickNameToService();
            }
            break;
        case R.id.nickNameCloseIcon:// 清空
            nickNameWrap.setText("");
            break;
        default:
            break;
        }
    }

    private boolean isOk() {
        // Spaces are removed before counting, so 3 to 6 non-space characters pass: "a b c" counts
        // 3 and passes, "ab" counts 2 and fails. The text sent later still keeps its spaces.
        if (nickNameWrap == null || nickNameWrap.getText().toString().replace(" ", "").length() > 6
                || nickNameWrap.getText().toString().replace(" ", "").length() < 3) {
            Toast.makeText(this, "昵称的格式不对哦", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void getMask() {
        // Util.getMask returns a list, and element 1 is taken as the dialog.
        reNameDialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
    }

    /**
     * 修改昵称的service
     */
    private void modifyNickNameToService() {
        ArrayList<Object> data = new ArrayList<Object>();
        // Both values are sent as strings and matched by position with the key array below:
        // memberId first, nickName second.
        data.add("" + Contains.member.getMemberId());
        data.add("" + nickNameWrap.getText());
        // 执行更新的接口
        OkHttpUtil.activityObjHttpService(new String[] { "memberId", "nickName" }, data, "member/editMemberInfo",
                new ResultVo(), 1, this);
    }

    /**
     * 数据处理
     */
    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Only request code 1 is handled, the code that modifyNickNameToService uses.
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // "success" maps to 1, "fail" to 2 and "isnull" to 3. A null reply, a null success
                // field or any other value maps to 404, which the handler shows as a connection
                // error.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("isnull")) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // The result goes through the handler, so the dialog and toasts are handled on the
            // thread the handler was created on, the activity's main thread.
            getCodeHandler.sendMessage(msg);
        }
    }

    Handler getCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reNameDialog.dismiss();
            // Only code 1 updates the member data and closes the screen; the other codes just show
            // a toast and leave the screen open for another try.
            if (msg.what == 1) {
                updateMemberToData();
                Toast.makeText(ModifyNickNameActivity.this, "修改昵称成功啦，厉害了我的哥姐们", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 2) {
                Toast.makeText(ModifyNickNameActivity.this, "修改昵称失败，你可以等一下再试试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(ModifyNickNameActivity.this, "参数不正确，请稍后再试啦", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ModifyNickNameActivity.this, "连接服务器失败，请检查网络连接是否异常", Toast.LENGTH_LONG).show();
            }
        }
    };

    private void updateMemberToData() {
        // Stores the text exactly as typed, spaces included, in the shared member object.
        Contains.member.setNickName("" + nickNameWrap.getText());
    }

    /**
     * 焦点事件的处理
     */
    class OnFocusClass implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            case R.id.nickNameWrap:
                if (hasFocus) {
                    nickNameCloseIcon.setVisibility(View.VISIBLE);
                } else {
                    nickNameCloseIcon.setVisibility(View.GONE);
                }
                break;

            default:
                break;
            }
        }
    }

}
