/*
 * Confirms a submitted withdrawal. It reads the withdrawal type code and amount from the launching
 * intent, then fills in the account kind, processing time and fee rate, taking the last two from
 * the shared settings in Contains.cxhSetInfo. initView binds every view before it calls initDate,
 * because initDate writes into those views. Both the back bar and the finish text close the
 * screen.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;

public class WithdrawSuccessActivity extends BaseActivity {
    private LinearLayout returnWrap;
    private TextView withSucessView, withMoneyView,withTypeView, sxfView,daysView,finishView;
    private Intent intent;
    private int withdrawaType;
    private String txjeWrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_details);
        initView();
        loadData();
    }


    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        withSucessView = (TextView) findViewById(R.id.withSucessView);
        withMoneyView = (TextView) findViewById(R.id.withMoneyView);
        withTypeView = (TextView) findViewById(R.id.withTypeView);
        sxfView = (TextView) findViewById(R.id.sxfView);
        daysView = (TextView) findViewById(R.id.daysView);
        finishView = (TextView) findViewById(R.id.finishView);
        finishView.setOnClickListener(this);
        intent = getIntent();
        // Both extras must be present; if either is missing, initDate is skipped and the views
        // keep their layout text.
        if (intent.hasExtra("withdrawaType") && intent.hasExtra("txjeWrap")){
            // The type comes as a string; a null or non-numeric value makes parseInt throw
            // NumberFormatException.
            withdrawaType = Integer.parseInt(intent.getStringExtra("withdrawaType"));
            // Concatenating with an empty string turns a null extra into the text "null" rather
            // than null.
            txjeWrap = ""+intent.getStringExtra("txjeWrap");
            initDate();
        }
    }

    @Override
    public void loadData() {
        // Does nothing beyond the base class; onCreate calls it after initView.
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.returnWrap:
                finish();
                break;
            case R.id.finishView:
                finish();
                break;
        }
    }

    private void initDate(){
        withSucessView.setText("提现申请成功");
        // Type codes 1, 2 and 3 select bank card, WeChat and Alipay. Any other code leaves the
        // type, time and fee views unchanged, while the title and amount are still set.
        switch (withdrawaType){
            case 1:
                withTypeView.setText("银行卡");
                // Bank card time is fixed at seven days and does not read the withdraw cycle
                // setting.
                daysView.setText("7天内");
                // Fee text is "0." plus the rate plus "%": rate 6 gives "0.6%", rate 15 gives
                // "0.15%".
                sxfView.setText("0."+Contains.cxhSetInfo.getCashRateByBankCard()+"%");
                break;
            case 2:
                withTypeView.setText("微信账户");
                // A cycle of 1 shows "within 24 hours"; any other cycle shows the configured day
                // count, e.g. 3 gives "3天内".
                if (Contains.cxhSetInfo.getWithdrawCycle() == 1){
                    daysView.setText("24小时之内");
                }else {
                    daysView.setText(Contains.cxhSetInfo.getWithdrawNumberDays()+"天内");
                }

                sxfView.setText("0."+Contains.cxhSetInfo.getCashRateByWx()+"%");
                break;
            case 3:
                withTypeView.setText("支付宝账户");
                if (Contains.cxhSetInfo.getWithdrawCycle() == 1){
                    daysView.setText("24小时之内");
                }else {
                    daysView.setText(Contains.cxhSetInfo.getWithdrawNumberDays()+"天内");
                }

                sxfView.setText("0."+Contains.cxhSetInfo.getCashRateByAli()+"%");
                break;
        }
        // The amount is shown exactly as received, with no number formatting.
        withMoneyView.setText(txjeWrap);


    }
}
