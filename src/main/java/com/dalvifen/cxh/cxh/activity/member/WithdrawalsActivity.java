/*
 * Screen where a member withdraws part of their balance to a bound WeChat or Alipay account. Each
 * onResume shows a loading mask and fetches the system settings (request code 2). When that
 * succeeds, it fetches the member's binding status (code 4) and picks a default withdrawal type
 * from it. Submitting checks the input locally, then posts the request (code 3). resultOnActivity
 * turns each reply into a Message for one of three Handlers, which update the views, dismiss the
 * mask and show a toast or move on. Shared state is the static Contains.cxhSetInfo, plus payVo,
 * withdrawaType and dialog, which the Handlers and click listeners read.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.CxhSetInfoEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;

/**
 * Gets view clicks and network replies through the BaseActivity hooks onClick and
 * resultOnActivity, which this class overrides.
 */
public class WithdrawalsActivity extends BaseActivity {

    private LinearLayout returnWrap;//返回
    private TextView zhyeWrap;//账户余额
    private TextView selectWithTypeView;//选择提现方式
    private TextView sxfWrap;//手续费
    private EditText txjeWrap;//提现金额
    private RelativeLayout selectWithTypeWrap;//选择提现方式的布局
    private TextView withdrawaStartMoneyWrap;//提现起点金额
    private TextView submitWrap;//提交
    /**
     * Holds the latest submit reply. It is overwritten on every code 3 result and is read only
     * inside resultOnActivity.
     */
    private ResultVo rvo;//获取提交返回的实体
    private Dialog dialog;
    /**
     * Null until the first code 4 reply arrives. Every reader checks it for null before use, so
     * tapping a method early opens the "not bound" prompt instead.
     */
    private PayVo payVo;//获取用户绑定微信和支付宝的信息
    private View grayView;
    /**
     * 0 means no method chosen, 2 means WeChat and 3 means Alipay. isOk refuses to submit while it
     * is 0, and the value is sent to the server as the withdrawaType parameter.
     */
    private int withdrawaType = 0;//提现类型默认为0
    private TextView txjlWrap;//提现记录
    private Intent intent;//启动本页面的意图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the bindings after the user comes back
        // from BindingWithInfoActivity, so a newly bound account is picked up without reopening
        // the screen.
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        zhyeWrap = (TextView) findViewById(R.id.zhyeWrap);
        selectWithTypeView = (TextView) findViewById(R.id.selectWithTypeView);
        sxfWrap = (TextView) findViewById(R.id.sxfWrap);
        txjeWrap = (EditText) findViewById(R.id.txjeWrap);
        selectWithTypeWrap = (RelativeLayout) findViewById(R.id.selectWithTypeWrap);
        withdrawaStartMoneyWrap = (TextView) findViewById(R.id.withdrawaStartMoneyWrap);
        selectWithTypeWrap.setOnClickListener(this);
        submitWrap = (TextView) findViewById(R.id.submitWrap);
        submitWrap.setOnClickListener(this);
        grayView = findViewById(R.id.grayView);
        txjlWrap = (TextView) findViewById(R.id.txjlWrap);
        txjlWrap.setOnClickListener(this);
        intent = getIntent();
        // The balance shown here is also the limit isOk checks against, so the "0.00" fallback
        // makes any positive amount fail the balance check.
        if (intent != null && intent.hasExtra("blance") && intent.getStringExtra("blance") != null) {
            zhyeWrap.setText(intent.getStringExtra("blance") + "");
        } else {
            zhyeWrap.setText("0.00");
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Each call replaces the dialog field with a new mask. The later dismiss calls close only
        // the most recent one.
        getMask();//显示提交蒙板
        queryCxSetInfoService();//加载系统对外提供数据和会员绑定的支付宝和微信信息
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.submitWrap:
                // The mask is shown only after validation passes, so a rejected input never leaves
                // a mask with no request to dismiss it.
                if (isOk()) {
                    getMask();//显示提交蒙板
                    submitTxFromService();//提交后台
                }
                break;
            case R.id.txjlWrap:
                // 提现记录
                Intent intent_txjl = new Intent().setClass(this,
                        WithdrawalsHistoryActivity.class);
                startActivity(intent_txjl);
                break;
            case R.id.selectWithTypeWrap:
                getSelectWithTypePopuwindow();
                break;
        }
    }

    public void getMask() {
        // Util.getMask returns a list; only element 1, the Dialog, is kept so that the Handlers
        // can dismiss it later.
        ArrayList<Object> obja = Util.getMask(this, R.layout.layout_loading);
        dialog = (Dialog) obja.get(1);
    }

    /**
     * Handles the settings reply. Handlers are used so that view changes run on the thread that
     * created them; the activity is constructed on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after onDestroy has nulled the view fields, so late messages are
            // dropped instead of touching null views.
            if (isDestroyed()) return;
            if (msg.what == 1) {
                // On success the mask stays up on purpose, because the chained binding query keeps
                // it and payHandler dismisses it.
                withdrawaStartMoneyWrap.setText("最低提现金额为" + Contains.cxhSetInfo.getMemberWithdrawaStartMoney() + "元");
                //加载完系统设置信息再次加载绑定信息
                queryIsBindingWxOrAlipay();
            } else {
                // The settings request failed, so the chain stops here and the binding query is
                // never sent.
                dialog.dismiss();
                Toast.makeText(WithdrawalsActivity.this, "获取手续费信息失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 调用后台查询系统设置信息和提现设置信息的服务
     */
    private void queryCxSetInfoService() {
        // No parameters are sent. Code 2 is the tag that resultOnActivity uses to tell this reply
        // apart from the other two requests.
        OkHttpUtil.activityObjHttpServiceGet(null, null, "adminUser/queryCxhSetInfo", new CxhSetInfoEntity(), 2, this);
    }


    /**
     * 查询当前用户是否绑定微信或者支付宝的服务
     */
    private void queryIsBindingWxOrAlipay() {
        ArrayList<Object> valueList = new ArrayList<>();
        // The keys array and valueList are paired by position, so "memberId" takes this first
        // value.
        valueList.add(Contains.member.getMemberId() + "");
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId"}, valueList,
                "memberBindWxOrAli/queryMemberBindWxOrAliStatu", new PayVo(), 4, this);
    }

    /**
     * 提交提现申请服务
     */
    private void submitTxFromService() {
        ArrayList<Object> valueList = new ArrayList<>();
        valueList.add(Contains.member.getMemberId() + "");
        valueList.add(withdrawaType + "");
        // The raw text is sent as typed. isOk has already confirmed it parses as a double, but it
        // is not normalised. For example, "050" is sent as "050".
        valueList.add(txjeWrap.getText() + "");
        // The three keys match the three values added above in the same order, so adding a
        // parameter means adding both a key and a value at the same index.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId", "withdrawaType", "withdrawaMoney"}, valueList, "memberBalance/memberBalanceWithdrawa", new ResultVo(), 3, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                // The settings are stored in the shared static Contains.cxhSetInfo, so other
                // screens reading that field see this reply as well.
                Contains.cxhSetInfo = (CxhSetInfoEntity) obj;
                if (Contains.cxhSetInfo != null) {
                    msg.what = 1;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            handler.sendMessage(msg);
        } else if (code == 3) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // The server's status string maps to what codes 1 to 11. For example, "notBingAli"
                // gives 6 and txHandler shows the "no Alipay account" toast. Any unknown or null
                // status gives 404, the network-error toast.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    //提交成功
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("updateBalanceError")) {
                    //更新余额失败
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("MemberBalanceNotEnough")) {
                    //余额不足
                    msg.what = 3;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notExist")) {
                    //会员信息不存在
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("withdrawaTypeError")) {
                    //提现类型错误(只能是微信和支付宝提现)
                    msg.what = 5;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notBingAli")) {
                    //没有绑定支付宝提现账户
                    msg.what = 6;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notBingWx")) {
                    //没有绑定微信提现账户
                    msg.what = 7;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notWithdrawaStartMoney")) {
                    //不满足最低提现金额
                    msg.what = 8;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")) {
                    //调用接口参数为空
                    msg.what = 9;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    //方法执行失败
                    msg.what = 10;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("weixin_bind_statu_false")) {
                    //微信提现权限正在申请中
                    msg.what = 11;
                } else {
                    //请求服务器失败
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            txHandler.sendMessage(msg);

        } else if (code == 4) {
            Message msg = new Message();
            if (obj != null) {
                // Code 1 only means a reply object arrived. Whether WeChat or Alipay is actually
                // bound is decided later in initWithType.
                payVo = (PayVo) obj;
                if (payVo != null) {
                    //查询提现方式的信息
                    msg.what = 1;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            payHandler.sendMessage(msg);
        }
    }

    Handler txHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            // Every submit outcome ends the request, so the mask is dismissed before the branches
            // run.
            dialog.dismiss();
            if (msg.what == 1) {
                // Passes the chosen type and the amount text, both as strings, to the success
                // screen. finish then removes this form so that going back does not return to a
                // submitted request.
                Intent intent = new Intent().setClass(WithdrawalsActivity.this, WithdrawSuccessActivity.class);
                intent.putExtra("withdrawaType", withdrawaType + "");
                intent.putExtra("txjeWrap", txjeWrap.getText() + "");
                startActivity(intent);
                finish();
            } else if (msg.what == 2) {
                Toast.makeText(WithdrawalsActivity.this, "更新会员余额失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(WithdrawalsActivity.this, "您的余额不足", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(WithdrawalsActivity.this, "您的会员信息不存在", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                Toast.makeText(WithdrawalsActivity.this, "不能使用此类型提现", Toast.LENGTH_LONG).show();
            } else if (msg.what == 6) {
                Toast.makeText(WithdrawalsActivity.this, "您还没有绑定支付宝提现账户", Toast.LENGTH_LONG).show();
            } else if (msg.what == 7) {
                Toast.makeText(WithdrawalsActivity.this, "您没有绑定微信提现账户", Toast.LENGTH_LONG).show();
            } else if (msg.what == 8) {
                Toast.makeText(WithdrawalsActivity.this, "您的提现金额不满足最低起提金额", Toast.LENGTH_LONG).show();
            } else if (msg.what == 9) {
                Toast.makeText(WithdrawalsActivity.this, "参数不正确，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 10) {
                Toast.makeText(WithdrawalsActivity.this, "提现失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 11) {
                Toast.makeText(WithdrawalsActivity.this, "微信提现权限正在申请中，请暂时选择其他提现方式", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(WithdrawalsActivity.this, "连接服务器失败，请检查网络连接是否正常", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Last step of the settings-then-bindings chain, so this is where the loadData mask is
     * dismissed on both success and failure.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {
                initWithType();
            } else {
                Toast.makeText(WithdrawalsActivity.this, "获取微信和支付宝支付信息失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 初始化选择提现方式
     */
    private void initWithType() {
        // WeChat is tested first, so a member with both accounts bound defaults to WeChat (type
        // 2). If neither is bound, withdrawaType keeps its previous value, 0 on first load, and
        // the labels keep their layout text.
        if (payVo != null && payVo.isWxBindStatu() && payVo.getWxformemberInfo() != null) {
            selectWithTypeView.setText("微信  " + payVo.getWxformemberInfo().getWx_nickname());
            if (Contains.cxhSetInfo != null) {
                // The rate is appended after the text "0.", so a rate value of 6 displays as
                // "0.6%" and 60 as "0.60%". The number itself is not scaled.
                sxfWrap.setText("0." + Contains.cxhSetInfo.getCashRateByWx() + "%");
            } else {
                sxfWrap.setText("0.0%");
            }

            withdrawaType = 2;
        } else if (payVo != null && payVo.isAliBindStatu() && payVo.getAlipayformemberInfo() != null) {
            selectWithTypeView.setText("支付宝  " + payVo.getAlipayformemberInfo().getAlipayNickName());
            if (Contains.cxhSetInfo != null) {
                sxfWrap.setText("0." + Contains.cxhSetInfo.getCashRateByAli() + "%");
            } else {
                sxfWrap.setText("0.0%");
            }
            // Alipay is used only when WeChat was not usable.
            withdrawaType = 3;
        }
    }

    /**
     * 提现金额是否合格
     */
    private boolean isOk() {
        if (withdrawaType == 0) {
            Toast.makeText(this, "请先选择或添加提现方式", Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(txjeWrap.getText())) {
            Toast.makeText(this, "请输入提现金额", Toast.LENGTH_LONG).show();
            return false;
        }
        double txje;
        try {
            // A lone "." or "-" passes the emptiness check but fails parsing, so it gets the same
            // prompt as empty input.
            txje = Double.parseDouble(txjeWrap.getText().toString());
        } catch (NumberFormatException e) {
            //不是完整的数字，如只有小数点
            Toast.makeText(this, "请输入提现金额", Toast.LENGTH_LONG).show();
            return false;
        }
        // The balance is read back from the TextView that initView filled, not from the server.
        // For example, with "100.00" shown, an input of 150 is rejected and 100 is accepted.
        double yue = Double.parseDouble(zhyeWrap.getText().toString());
        if (txje > yue) {
            Toast.makeText(this, "提现金额不足", Toast.LENGTH_LONG).show();
            return false;
        } else if (Contains.cxhSetInfo != null && txje < Contains.cxhSetInfo.getMemberWithdrawaStartMoney()) {
            withdrawaStartMoneyWrap.setText("最低提现金额为" + Contains.cxhSetInfo.getMemberWithdrawaStartMoney() + "元");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 选择提现方式弹窗
     */
    private void getSelectWithTypePopuwindow() {
        // Util.getPublicPopWindow returns the content view at index 0 and the PopupWindow at index
        // 1. Both choices close the popup before acting.
        ArrayList<Object> obj = Util.getPublicPopWindow(this, R.layout.layout_select_withtype);
        View popView = (View) obj.get(0);
        final PopupWindow popupWindow = (PopupWindow) obj.get(1);
        ImageView closeView = (ImageView) popView.findViewById(R.id.closeView);
        RelativeLayout wxWithWrap = (RelativeLayout) popView.findViewById(R.id.wxWithWrap);
        RelativeLayout zfbWithWrap = (RelativeLayout) popView.findViewById(R.id.zfbWithWrap);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        wxWithWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Choosing WeChat works only when it is bound. Otherwise withdrawaType keeps its
                // previous value and the prompt to bind is shown.
                if (payVo != null && payVo.isWxBindStatu() && payVo.getWxformemberInfo() != null) {
                    selectWithTypeView.setText("微信  " + payVo.getWxformemberInfo().getWx_nickname());
                    // Uses the same "0." plus rate plus "%" fee format as initWithType.
                    sxfWrap.setText("0." + Contains.cxhSetInfo.getCashRateByWx() + "%");
                    withdrawaType = 2;
                } else {
                    //显示立即绑定弹窗
                    getNotBindingPopuwindow("你还没有绑定微信提现方式，是否立即前往绑定？");
                }
            }
        });
        zfbWithWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Alipay mirrors the WeChat branch but sets type 3.
                if (payVo != null && payVo.isAliBindStatu() && payVo.getAlipayformemberInfo() != null) {
                    selectWithTypeView.setText("支付宝  " + payVo.getAlipayformemberInfo().getAlipayNickName());
                    sxfWrap.setText("0." + Contains.cxhSetInfo.getCashRateByAli() + "%");
                    withdrawaType = 3;
                } else {
                    //显示立即绑定弹窗
                    getNotBindingPopuwindow("你还没有绑定支付宝提现方式，是否立即前往绑定？");
                }
            }
        });
    }

    /**
     * 提现方式未绑定弹窗
     */
    private void getNotBindingPopuwindow(final String lipStr) {
        // Dims the screen behind the prompt. The dismiss listener below hides the dim again
        // whichever way the popup closes: yes, no or outside.
        grayView.setVisibility(View.VISIBLE);
        ArrayList<Object> obj = Util.getPublicPopWindow(this, R.layout.layout_public_popu);
        View popView = (View) obj.get(0);
        final PopupWindow popupWindow = (PopupWindow) obj.get(1);
        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        lipTextWrap.setText(lipStr);
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        //监听popwindow是否消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!popupWindow.isShowing()) {
                    grayView.setVisibility(View.GONE);
                }
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Opens the binding screen. When the user returns, onResume reloads the bindings
                // and initWithType can select the new account.
                Intent intent = new Intent().setClass(WithdrawalsActivity.this, BindingWithInfoActivity.class);
                startActivity(intent);
            }
        });
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 用来装返回提交绑定信息的实体封装类
     */
    class PayVo {
        /**
         * PayVo holds the code 4 reply. An empty instance is handed to OkHttpUtil together with
         * that code, and the object that comes back is cast to PayVo. A method counts as bound
         * only when its flag is true and its info object is non-null.
         */
        private boolean wxBindStatu;//是否绑定微信
        private boolean aliBindStatu;//是否绑定支付宝
        private Wxpay wxformemberInfo;//封装微信信息的实体类
        private Alipay alipayformemberInfo;//封装支付宝信息的实体类

        public boolean isWxBindStatu() {
            return wxBindStatu;
        }

        public void setWxBindStatu(boolean wxBindStatu) {
            this.wxBindStatu = wxBindStatu;
        }

        public boolean isAliBindStatu() {
            return aliBindStatu;
        }

        public void setAliBindStatu(boolean aliBindStatu) {
            this.aliBindStatu = aliBindStatu;
        }

        public Wxpay getWxformemberInfo() {
            return wxformemberInfo;
        }

        public void setWxformemberInfo(Wxpay wxformemberInfo) {
            this.wxformemberInfo = wxformemberInfo;
        }

        public Alipay getAlipayformemberInfo() {
            return alipayformemberInfo;
        }

        public void setAlipayformemberInfo(Alipay alipayformemberInfo) {
            this.alipayformemberInfo = alipayformemberInfo;
        }

        /**
         * 封装微信信息实体类
         */
        class Wxpay {
            /**
             * WeChat account details. In this file only the nickname is read, for the method
             * label.
             */
            private String wx_city;// 用户城市
            private String wx_nickname;// 用户昵称
            private String wx_headimgurl;//用户头像地址

            public String getWx_city() {
                return wx_city;
            }

            public void setWx_city(String wx_city) {
                this.wx_city = wx_city;
            }

            public String getWx_nickname() {
                return wx_nickname;
            }

            public void setWx_nickname(String wx_nickname) {
                this.wx_nickname = wx_nickname;
            }

            public String getWx_headimgurl() {
                return wx_headimgurl;
            }

            public void setWx_headimgurl(String wx_headimgurl) {
                this.wx_headimgurl = wx_headimgurl;
            }
        }

        /**
         * Alipay account details. In this file only the nickname is read, for the method label.
         */
        class Alipay {
            private String alipayAvatar;//用户头像
            private String alipayNickName;//用户名称
            private String alipayCity;//用户城市标识


            public String getAlipayAvatar() {
                return alipayAvatar;
            }

            public void setAlipayAvatar(String alipayAvatar) {
                this.alipayAvatar = alipayAvatar;
            }

            public String getAlipayNickName() {
                return alipayNickName;
            }

            public void setAlipayNickName(String alipayNickName) {
                this.alipayNickName = alipayNickName;
            }

            public String getAlipayCity() {
                return alipayCity;
            }

            public void setAlipayCity(String alipayCity) {
                this.alipayCity = alipayCity;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the view and data references once the screen is gone. The isDestroyed checks in
        // each Handler keep late replies from touching these nulled fields.
        super.onDestroy();
        returnWrap = null;
        zhyeWrap = null;
        selectWithTypeView = null;
        sxfWrap = null;
        txjeWrap = null;
        submitWrap = null;
        rvo = null;
        dialog = null;
        selectWithTypeWrap = null;
        withdrawaStartMoneyWrap = null;
        payVo = null;
        grayView = null;
        intent = null;
    }
}
