/*
 * Creates or edits a shipping address and saves it through the shipaddress/saveAddress request. If
 * the launching intent carries an "address" extra, initView fills the form from it and the screen
 * works in edit mode; otherwise it adds a new address. A save click checks login, empty fields and
 * phone length, then disables the button and sends ten named parameters. resultOnActivity
 * classifies the reply, and saveHandler closes the screen on success or shows a toast. The reply
 * is shared through rvo and the loading dialog through dialog.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.AddressEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

/**
 * 描述：新增/编辑收货地址界面
 */
public class AddAddressActivity extends BaseActivity {
    private LinearLayout returnWrap;       //返回按钮
    private TextView titleView;            //标题
    private EditText shippNameWrap;        //收货人
    private EditText phoneNumberWrap;      //手机号码
    private EditText provinceWrap;         //省
    private EditText cityWrap;             //市
    private EditText countyWrap;           //区县
    private EditText detailAddressWrap;    //详细地址
    private CheckBox defaultWrap;          //设为默认
    private TextView submitWrap;           //保存
    /**
     * Whether this is null decides the flag and shipaddressId values that saveAddressToService
     * sends.
     */
    private AddressEntity address;         //编辑的地址，新增时为null
    private ResultVo rvo;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titleView);
        shippNameWrap = (EditText) findViewById(R.id.shippNameWrap);
        phoneNumberWrap = (EditText) findViewById(R.id.phoneNumberWrap);
        provinceWrap = (EditText) findViewById(R.id.provinceWrap);
        cityWrap = (EditText) findViewById(R.id.cityWrap);
        countyWrap = (EditText) findViewById(R.id.countyWrap);
        detailAddressWrap = (EditText) findViewById(R.id.detailAddressWrap);
        defaultWrap = (CheckBox) findViewById(R.id.defaultWrap);
        submitWrap = (TextView) findViewById(R.id.submitWrap);
        submitWrap.setOnClickListener(this);

        //编辑地址时带入原来的内容
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("address")) {
            address = (AddressEntity) intent.getSerializableExtra("address");
        }
        if (address != null) {
            titleView.setText("编辑收货地址");
            shippNameWrap.setText("" + address.getShippName());
            phoneNumberWrap.setText("" + address.getPhoneNumber());
            provinceWrap.setText("" + address.getProvince());
            cityWrap.setText("" + address.getCity());
            countyWrap.setText("" + address.getCounty());
            detailAddressWrap.setText("" + address.getDetailAddress());
            // Only defaultFlag 1 checks the box; any other value leaves it unchecked.
            defaultWrap.setChecked(address.getDefaultFlag() == 1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.submitWrap:
                if (Contains.member == null) {
                    // Without a logged-in member the form is neither validated nor sent; the login
                    // screen opens instead.
                    startActivity(new Intent().setClass(this, LoginActivity.class));
                } else if (isEmpty(shippNameWrap) || isEmpty(phoneNumberWrap) || isEmpty(provinceWrap)
                        || isEmpty(cityWrap) || isEmpty(countyWrap) || isEmpty(detailAddressWrap)) {
                    Toast.makeText(this, "收货信息不能为空，请填写完整", Toast.LENGTH_LONG).show();
                } else if (phoneNumberWrap.getText().toString().trim().length() != 11) {
                    Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
                } else {
                    // Re-enabled by saveHandler once the reply is handled, so a second click
                    // cannot send a duplicate save.
                    submitWrap.setEnabled(false);
                    saveAddressToService();
                }
                break;
        }
    }

    private boolean isEmpty(EditText et) {
        // Whitespace-only text counts as empty because the value is trimmed before the comparison.
        return et.getText() == null || et.getText().toString().trim().equals("");
    }

    /**
     * 保存地址：flag 1新增 2修改
     */
    private void saveAddressToService() {
        dialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
        // Each value lines up by index with the name at the same position in the names array
        // passed below, so the two must be kept in the same order.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        data.add(shippNameWrap.getText().toString().trim());
        data.add(phoneNumberWrap.getText().toString().trim());
        data.add(provinceWrap.getText().toString().trim());
        data.add(cityWrap.getText().toString().trim());
        data.add(countyWrap.getText().toString().trim());
        data.add(detailAddressWrap.getText().toString().trim());
        // The default flag is sent as "1" when the box is checked and "2" otherwise.
        data.add(defaultWrap.isChecked() ? "1" : "2");
        // For example, editing address 7 with the box unchecked sends defaultFlag "2", flag "2"
        // and shipaddressId "7"; a new address sends flag "1" and an empty shipaddressId.
        data.add(address == null ? "1" : "2");
        data.add(address == null ? "" : "" + address.getShipaddressId());

        OkHttpUtil.activityObjHttpService(new String[]{"memberId", "shippName", "phoneNumber", "province", "city", "county", "detailAddress", "defaultFlag", "flag", "shipaddressId"}, data, "shipaddress/saveAddress", new ResultVo(), 1, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // Only the exact strings "success" and "fail" are recognised; any other value,
                // including null, is shown as a network error, the same as a missing reply.
                if ("success".equals(rvo.getSuccess())) {
                    msg.what = 1;
                } else if ("fail".equals(rvo.getSuccess())) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // Posts to saveHandler so the dialog, button and toasts are handled on the main
            // thread, where the handler was created.
            saveHandler.sendMessage(msg);
        }
    }

    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog != null) {
                dialog.dismiss();
            }
            submitWrap.setEnabled(true);
            if (msg.what == 1) {
                // Success closes the screen without passing a result back.
                finish();
            } else if (msg.what == 2) {
                Toast.makeText(AddAddressActivity.this, "保存地址失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };
}
