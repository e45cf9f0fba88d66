/*
 * Loads one mailing number by the id passed in the launching intent and shows its number, state,
 * creation time, courier number and QR code. onCreate runs initView, which reads the
 * "expressmailId" extra, and then loadData, which sends the query only if that id was found.
 * resultOnActivity classifies the reply as 1 (found), 2 (no number in the reply) or 404 (no
 * reply). detailsHandler then updates the views or shows a toast, reading the reply from eoe. The
 * screen is read-only apart from the back button.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.content.Intent;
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
import com.dalvifen.cxh.cxh.entity.ExpressOrderEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;

import java.util.ArrayList;

/**
 * 描述：单号详情界面
 */
public class NumberDetailsActivity extends BaseActivity {
    private LinearLayout returnWrap;   //返回按钮
    private TextView numberWrap;       //单号
    private TextView numberStateWrap;  //单号状态
    private TextView createTimeWrap;   //创建时间
    private TextView expressNoWrap;    //快递编号
    private ImageView qrCodeWrap;      //二维码
    /**
     * Null when the intent has no "expressmailId" extra; then no query is sent and the views keep
     * their layout contents.
     */
    private String expressmailId;      //单号id
    private ExpressOrderEntity eoe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_details);
        initView();
        // Must follow initView, because loadData depends on the expressmailId read there.
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        numberWrap = (TextView) findViewById(R.id.numberWrap);
        numberStateWrap = (TextView) findViewById(R.id.numberStateWrap);
        createTimeWrap = (TextView) findViewById(R.id.createTimeWrap);
        expressNoWrap = (TextView) findViewById(R.id.expressNoWrap);
        qrCodeWrap = (ImageView) findViewById(R.id.qrCodeWrap);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("expressmailId")) {
            expressmailId = intent.getStringExtra("expressmailId");
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        if (expressmailId != null) {
            queryNumberFromService();
        }
    }

    /**
     * 按id获取单号详情
     */
    private void queryNumberFromService() {
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(expressmailId + "");
        // Request code 1 ties the reply to the code == 1 branch in resultOnActivity.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"expressmailId"}, data, "express/queryExpressmailById", new ExpressOrderEntity(), 1, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
        }
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                eoe = (ExpressOrderEntity) obj;
                // A reply lacking a mailing number is reported as missing or deleted rather than
                // as a network error.
                if (eoe.getExpressmailSN() != null) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
            } else {
                msg.what = 404;
            }
            // Posts to detailsHandler so the views are updated on the main thread, where the
            // handler was created.
            detailsHandler.sendMessage(msg);
        }
    }

    private Handler detailsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                numberWrap.setText("单号：" + eoe.getExpressmailSN());
                // The status is turned into a label by getStateText; an unknown status shows an
                // empty label after the prefix.
                numberStateWrap.setText("状态：" + getStateText(eoe.getStatus()));
                createTimeWrap.setText("创建时间：" + eoe.getCtime());
                // A null courier number shows a "none yet" text instead.
                if (eoe.getExpressNo() != null) {
                    expressNoWrap.setText("快递编号：" + eoe.getExpressNo());
                } else {
                    expressNoWrap.setText("快递编号：暂无");
                }
                if (eoe.getQrcode() != null) {
                    // The QR image view is made visible only when the reply carries a QR path,
                    // which is appended to the baseUrl string resource.
                    qrCodeWrap.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(getResources().getString(R.string.baseUrl) + eoe.getQrcode(), qrCodeWrap);
                }
            } else if (msg.what == 2) {
                Toast.makeText(NumberDetailsActivity.this, "该单号不存在或已被删除", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                Toast.makeText(NumberDetailsActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 单号状态文字，同我的单号列表
     */
    private String getStateText(int status) {
        // Maps status 1 to 5 to awaiting entry, entered, expired, signed for by the driver and
        // signed for by the main warehouse; for example status 3 returns the expired label, while
        // 0 or 6 return "".
        switch (status) {
            case 1:
                return "待录入";
            case 2:
                return "已录入";
            case 3:
                return "已过期";
            case 4:
                return "司机已签收";
            case 5:
                return "总仓已签收";
            default:
                return "";
        }
    }
}
