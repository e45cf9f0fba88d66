/*
 * Requests a new mailing number for the logged-in member and shows the returned number, creation
 * time and QR code. A click on the submit view disables it, shows a loading dialog and sends the
 * member id. resultOnActivity sorts the reply into message code 1, 2 or 404 and passes it to
 * addHandler. The handler dismisses the dialog, re-enables the button and then fills in the views
 * or shows a toast. The reply is kept in eoe between those two steps, so the handler depends on
 * resultOnActivity having set it before the message is sent.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ExpressOrderEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

/**
 * 描述：快递邮寄界面，向服务器申请新的邮寄单号并显示单号和二维码
 */
public class ExpressMailActivity extends BaseActivity {
    private LinearLayout returnWrap;   //返回按钮
    private TextView submitWrap;       //获取单号
    private LinearLayout numberInfoWrap; //单号信息区域
    private TextView numberWrap;       //单号
    private TextView numberStateWrap;  //单号状态
    private TextView createTimeWrap;   //创建时间
    private ImageView qrCodeWrap;      //二维码
    /**
     * Last reply from the request; set in resultOnActivity and read by addHandler when the message
     * code is 1.
     */
    private ExpressOrderEntity eoe;
    /**
     * Loading dialog created for each request; dismissed by addHandler or in onDestroy, whichever
     * runs first.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_mail);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        submitWrap = (TextView) findViewById(R.id.submitWrap);
        submitWrap.setOnClickListener(this);
        numberInfoWrap = (LinearLayout) findViewById(R.id.numberInfoWrap);
        numberWrap = (TextView) findViewById(R.id.numberWrap);
        numberStateWrap = (TextView) findViewById(R.id.numberStateWrap);
        createTimeWrap = (TextView) findViewById(R.id.createTimeWrap);
        qrCodeWrap = (ImageView) findViewById(R.id.qrCodeWrap);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.submitWrap:
                // With no logged-in member the click does nothing, since the request needs a
                // member id.
                if (Contains.member != null) {
                    // Stays disabled until addHandler handles the reply, so repeated clicks cannot
                    // send several requests at once.
                    submitWrap.setEnabled(false);
                    addNumberToService();
                }
                break;
        }
    }

    /**
     * 向服务器申请新的邮寄单号
     */
    private void addNumberToService() {
        // Uses the element at index 1 of the list Util.getMask returns as the loading dialog.
        dialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(Contains.member.getMemberId() + "");
        // Tags the request with code 1, the same code resultOnActivity checks before handling the
        // reply.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId"}, data, "express/addExpressmail", new ExpressOrderEntity(), 1, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                eoe = (ExpressOrderEntity) obj;
                // A reply object without a mailing number counts as a failure (code 2); a null
                // reply is treated as a network problem (code 404).
                if (eoe.getExpressmailSN() != null) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
            } else {
                msg.what = 404;
            }
            // Hands the result to addHandler so the dialog, button and views are updated on the
            // main thread, where the handler was created.
            addHandler.sendMessage(msg);
        }
    }

    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null) {
                dialog.dismiss();
            }
            submitWrap.setEnabled(true);
            if (msg.what == 1) {
                numberInfoWrap.setVisibility(View.VISIBLE);
                numberWrap.setText("单号：" + eoe.getExpressmailSN());
                numberStateWrap.setText("状态：待录入");
                createTimeWrap.setText("创建时间：" + eoe.getCtime());
                // The QR code path is appended to the baseUrl string resource; with no path the
                // image view is left as it was.
                if (eoe.getQrcode() != null) {
                    ImageLoader.getInstance().displayImage(getResources().getString(R.string.baseUrl) + eoe.getQrcode(), qrCodeWrap);
                }
            } else if (msg.what == 2) {
                Toast.makeText(ExpressMailActivity.this, "获取单号失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                Toast.makeText(ExpressMailActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen before a reply arrives, so the dialog does not outlive the
        // activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
