/*
 * Shows the installed app's version name and a customer service phone number, with a back button
 * that closes the screen. The version comes from the package manager for this app's own package
 * name, and the phone number comes from Contains.phoneNumber.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;

/**
 * 描述：关于我们界面
 */
public class AboutUsActivity extends BaseActivity {
    private LinearLayout returnWrap;   //返回按钮
    private TextView versionWrap;      //当前版本
    private TextView servicePhoneWrap; //客服电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        versionWrap = (TextView) findViewById(R.id.versionWrap);
        servicePhoneWrap = (TextView) findViewById(R.id.servicePhoneWrap);

        //当前版本名称
        try {
            // Looks up this app's own package, so the NameNotFoundException branch only logs a
            // stack trace and leaves the version view unchanged.
            versionWrap.setText("当前版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //客服电话
        if (Contains.phoneNumber != null) {
            servicePhoneWrap.setText("客服电话：" + Contains.phoneNumber);
        } else {
            servicePhoneWrap.setText("客服电话：0000-00000000");
        }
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
}
