/*
 * Lets the logged-in member link a WeChat or Alipay account as a withdrawal method, gated by an
 * SMS code check. On every resume it builds the loading mask and asks the server for the current
 * bind status. Server replies come back through resultOnActivity, keyed by request code: 2 for
 * status, 3 for the SMS code, 4 for Alipay auth parameters and 5 for the Alipay bind. Each reply
 * is turned into a Message for its own Handler, which dismisses the mask and updates the screen. A
 * row tap first opens the SMS popup; once the code matches, a confirm popup either launches WeChat
 * authorization or fetches Alipay parameters, runs AuthTask on a worker thread and sends the
 * resulting auth code to the server.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.AuthResult;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.util.ArrayList;
import java.util.Map;

public class BindingWithInfoActivity extends BaseActivity {

    /**
     * Loading mask built by getMask; the result handlers dismiss it.
     */
    private Dialog dialog;
    private PayVo payVo;
    private ImageView wxPayImg;
    private ImageView zfbPayImg;
    private LinearLayout returnWrap;
    private RelativeLayout wxWrap;
    private RelativeLayout zfbWrap;
    private View grayView;
    private RelativeLayout faWrap;
    /**
     * Becomes true only when the typed SMS code equals the server's code, and stays true for the
     * life of this activity, so later row taps skip the SMS popup.
     */
    private boolean isVerfying = false;
    /**
     * Shared by the SMS reply (code 3) and the bind reply (code 5); the SMS popup's confirm button
     * reads getRandCode from whichever reply arrived last.
     */
    private ResultVo rvo;
    /**
     * 1 means WeChat and 2 means Alipay; the confirm popup reads it to choose which flow to start.
     */
    private int bindingFlag = 1;
    private TextView getCodeView;
    /**
     * The countdown decrements before it displays, so the first label shows 60s; it is reset to 61
     * when the count reaches 0.
     */
    private int time = 61;
    private AliVo avo;
    private TextView bindingAliNickNameView;
    private TextView bindingWxNickNameView;
    /**
     * Drives only the SMS countdown; it is created in initView on the UI thread, so its runnables
     * touch views on that thread.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_withinfo);
        initView();
    }

    /**
     * Reloading here refreshes the bind status each time the screen returns to the foreground, for
     * example after switching back from the WeChat app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        wxPayImg = (ImageView) findViewById(R.id.wxPayImg);
        zfbPayImg = (ImageView) findViewById(R.id.zfbPayImg);
        //返回页面
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        //微信绑定
        wxWrap = (RelativeLayout) findViewById(R.id.wxWrap);
        wxWrap.setOnClickListener(this);
        //支付宝绑定
        zfbWrap = (RelativeLayout) findViewById(R.id.zfbWrap);
        zfbWrap.setOnClickListener(this);
        returnWrap.setOnClickListener(this);
        grayView = findViewById(R.id.grayView);
        faWrap = (RelativeLayout) findViewById(R.id.faWrap);
        bindingAliNickNameView = (TextView) findViewById(R.id.bindingAliNickNameView);
        bindingWxNickNameView = (TextView) findViewById(R.id.bindingWxNickNameView);
        mHandler = new Handler();
    }


    @Override
    public void loadData() {
        super.loadData();
        // Builds the mask before the status request, so payHandler has a dialog to dismiss when
        // the reply arrives.
        getMask();
        queryIsBindingWxOrAlipay();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.wxWrap:
                getBindingFc(1);
                break;
            case R.id.zfbWrap:
                getBindingFc(2);
                break;
        }
    }

    /**
     * Util.getMask returns a list whose element 1 is the Dialog; the other elements are not used
     * here.
     */
    public void getMask() {
        dialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
    }

    private void queryIsBindingWxOrAlipay() {
        ArrayList<Object> data = new ArrayList<>();
        data.add(Contains.member.getMemberId() + "");
        // Request code 2 routes the reply to the status branch of resultOnActivity, and the PayVo
        // instance gives the shape of the reply.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId"}, data, "memberBindWxOrAli/queryMemberBindWxOrAliStatu", new PayVo(), 2, this);
    }

    //获取验证码
    private void getCodeFromService() {
        ArrayList<Object> data = new ArrayList<>();
        data.add(Contains.member.getAccount() + "");
        // The SMS code goes to the member's account; the reply, with the code in randCode, comes
        // back under request code 3.
        OkHttpUtil.activityObjHttpService(new String[]{"account"}, data, "sendDuanxin/sendDuanxin", new ResultVo(), 3, this);
    }

    /**
     * 获取服务器支付宝绑定信息
     */
    private void getAlipayFromService() {
        // Reuses the existing mask when it is hidden; otherwise a new mask is built.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            getMask();
        }
        ArrayList<Object> data = new ArrayList<>();
        data.add(Contains.member.getMemberId() + "");
        // Request code 4; the reply fills AliVo, whose single string is later passed to
        // AuthTask.authV2.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId"}, data, "queryMemberCommInfo/query_member_ali_AuthParams", new AliVo(), 4, this);
    }


    /**
     * 向服务端发送支付宝授权码绑定信息
     */
    private void bindingAliFromService(String auth_code) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            getMask();
        }
        ArrayList<Object> data = new ArrayList<>();
        data.add(Contains.member.getMemberId() + "");
        data.add(auth_code + "");
        // Sends the auth code from a successful Alipay authorization together with the member id;
        // the reply arrives as request code 5.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId", "auth_code"}, data, "memberBindWxOrAli/updateMemberBindAli", new ResultVo(), 5, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        // Translates each network reply into a Message. The what values are 1 for success, 2 and 3
        // for specific server errors and 404 for a null or unrecognized reply. Each Message goes
        // to the Handler for that request, so UI work runs on the UI thread.
        super.resultOnActivity(obj, code);
        //查询微信和支付宝绑定状态
        if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                payVo = (PayVo) obj;
                if (payVo != null) {
                    msg.what = 1;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            payHandler.sendMessage(msg);
        }
        //获取验证码
        else if (code == 3) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // Success needs the status "success" and a non-null randCode; "accountisnull" maps
                // to 2, "notMobileNO" to 3, and any other status to 404.
                if (rvo != null && rvo.getSuccess().equals("success") && rvo.getRandCode() != null) {//获取短信成功
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess().equals("accountisnull")) {//账号为空
                    msg.what = 2;
                }
                else if (rvo != null && rvo.getSuccess().equals("notMobileNO")) {//判断不是手机号
                    msg.what = 3;
                }
                else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            getCodeHandler.sendMessage(msg);
        }
        //支付宝绑定授权
        else if (code == 4) {
            Message msg = new Message();
            if (obj != null) {
                avo = (AliVo) obj;
                // Without the auth string there is nothing to pass to AuthTask, so a missing value
                // counts as failure.
                if (avo != null && avo.getAli_auth_app_login() != null) {
                    msg.what = 1;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            getAliLoginInfoHandler.sendMessage(msg);
        }
        //绑定支付宝
        else if (code == 5) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // "success" maps to 1, "valueNull" to 2, "aliUserIdExist" to 3 and anything else
                // to 404; bindingAliLoginHandler shows a matching message for each.
                if (rvo != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess().equals("valueNull")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess().equals("aliUserIdExist")) {
                    msg.what = 3;
                }
                else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            bindingAliLoginHandler.sendMessage(msg);
        }

    }


    /**
     * Handles the bind status reply: on success it fills the avatar and nickname rows, otherwise
     * it shows a toast.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after onDestroy has nulled dialog and the views, so the handler
            // stops here once the activity is destroyed.
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {
                initWithType();
            } else {
                Toast.makeText(BindingWithInfoActivity.this, "获取微信和支付宝支付信息失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取验证码
     */
    Handler getCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            // On success the countdown starts and the button stays disabled until it ends; each
            // failure re-enables the button so the user can retry.
            if (msg.what == 1) {
                isStartTime();
            } else if (msg.what == 2) {//账号为空
                getCodeView.setEnabled(true);
                Toast.makeText(BindingWithInfoActivity.this, "获取短信的手机号码为空", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {//不是手机号码
                getCodeView.setEnabled(true);
                Toast.makeText(BindingWithInfoActivity.this, "不是手机号码，无法接收短信", Toast.LENGTH_LONG).show();
            }else {
                getCodeView.setEnabled(true);
                Toast.makeText(BindingWithInfoActivity.this, "连接服务器失败，请检查网络连接是否异常", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取支付宝授权登录参数
     */
    Handler getAliLoginInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {
                startAliAuth();
            } else {
                Toast.makeText(BindingWithInfoActivity.this, "连接服务器失败，请检查网络连接是否异常", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Gets the result map from AuthTask on the worker thread. Only status "9000" with result code
     * "200" counts as a granted authorization, and its auth code is then sent to the server.
     */
    private Handler aliLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            // The mask shown before the Alipay parameter request is dismissed again here; unlike
            // the other handlers, super.handleMessage is not called.
            dialog.dismiss();
            if (msg.what == 1) {
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
                    if (authResult.getResultCode().equals("200")) {//授权成功，向服务端绑定
                        bindingAliFromService(authResult.getAuthCode() + "");
                    } else {
                        Toast.makeText(BindingWithInfoActivity.this, "支付宝授权失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-9000 statuses map to toasts: 6001 is a user cancel, 4000 an Alipay
                    // error, 6002 a network error, and anything else a generic failure.
                    if (authResult.getResultStatus().equals("6001")) {
                        Toast.makeText(BindingWithInfoActivity.this, "您已取消支付宝授权", Toast.LENGTH_SHORT).show();
                    } else if (authResult.getResultStatus().equals("4000")) {
                        Toast.makeText(BindingWithInfoActivity.this, "支付宝异常", Toast.LENGTH_SHORT).show();
                    } else if (authResult.getResultStatus().equals("6002")) {
                        Toast.makeText(BindingWithInfoActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BindingWithInfoActivity.this, "获取支付宝权限失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };


    /**
     * Handles the server reply to the Alipay bind. On success loadData re-queries the status,
     * which shows the newly linked nickname and avatar.
     */
    private Handler bindingAliLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {
                loadData();
            } else if (msg.what == 2) {
                Toast.makeText(BindingWithInfoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
                Toast.makeText(BindingWithInfoActivity.this, "此支付宝已经绑定其他的账号了", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 404) {
                Toast.makeText(BindingWithInfoActivity.this, "连接服务器失败，请检查您的网络连接是否正常", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Ticks once per second on mHandler. Example: time 61 becomes 60 and shows "60s后获取"; after 59
     * more ticks time is 0. That tick removes the pending repost, re-enables the button, restores
     * its label and color, and resets time to 61.
     */
    private void isStartTime() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                time--;
                getCodeView.setTextColor(ContextCompat.getColor(BindingWithInfoActivity.this, R.color.hintFontColor));
                getCodeView.setText(time + "s后获取");
                // The next tick is posted before the zero check, so removeCallbacks on the last
                // tick is what cancels that pending post and ends the loop.
                mHandler.postDelayed(mRunnable, 1000);
                if (time <= 0) {
                    mHandler.removeCallbacks(mRunnable);
                    getCodeView.setEnabled(true);
                    getCodeView.setTextColor(ContextCompat.getColor(BindingWithInfoActivity.this, R.color.mainColor));
                    getCodeView.setText("获取验证码");
                    time = 61;
                }
            }
        };
        mHandler.post(mRunnable);
    }

    /**
     * Target type for the bind status reply: two flags plus optional profile objects for each
     * platform; initWithType reads them.
     */
    class PayVo {

        private boolean wxBindStatu;
        private boolean aliBindStatu;
        private Wxpay wxformemberInfo;
        private Alipay alipayformemberInfo;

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
         * WeChat profile from the status reply; initWithType uses the nickname and the avatar URL.
         */
        class Wxpay {
            private String wx_city;
            private String wx_nickname;
            private String wx_headimgurl;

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
         * Alipay profile from the status reply; initWithType uses the avatar and the nickname.
         */
        class Alipay {
            private String alipayAvatar;
            private String alipayNickName;
            private String alipayCity;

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


    /**
     * 显示绑定信息
     */
    private void initWithType() {

       // A row is filled only when its bind flag is true and its profile is present; otherwise its
       // views keep what the layout or an earlier load set.
       if(payVo != null && payVo.isWxBindStatu() && payVo.getWxformemberInfo() != null){
           ImageLoader.getInstance().displayImage(payVo.getWxformemberInfo().getWx_headimgurl(),wxPayImg);
           bindingWxNickNameView.setText(payVo.getWxformemberInfo().getWx_nickname()+"");
       }

        if(payVo != null && payVo.isAliBindStatu() && payVo.getAlipayformemberInfo() != null){
            ImageLoader.getInstance().displayImage(payVo.getAlipayformemberInfo().getAlipayAvatar(),zfbPayImg);
            bindingAliNickNameView.setText(payVo.getAlipayformemberInfo().getAlipayNickName()+"");
        }

    }

    /**
     * 绑定微信和支付宝判断
     */
    private void getBindingFc(int flag) {
        // Stored before the branch so the confirm popup, opened now or after a later tap, knows
        // which platform to start.
        bindingFlag = flag;
        if (isVerfying) {
            switch (bindingFlag) {
                case 1:
                    getLipsPopuwindow("你确定前往绑定微信提现方式？");
                    break;
                case 2:
                    getLipsPopuwindow("你确定前往绑定支付宝提现方式？");
                    break;
            }
        } else {
            //先进行短信验证
            getVerifyingCodePopuwindow();
        }
    }

    /**
     * 获取绑定支付宝微信的验证码
     */
    private void getVerifyingCodePopuwindow() {
        // Dims the background behind the popup; the dismiss listener hides it again.
        grayView.setVisibility(View.VISIBLE);
        // Util.getPublicPopWindow returns a list with the inflated view at index 0 and the
        // PopupWindow at index 1.
        final ArrayList publicPopWindow = Util.getPublicPopWindow(this, R.layout.layout_verifying_code, faWrap);
        View popView = (View) publicPopWindow.get(0);
        final PopupWindow popupWindow = (PopupWindow) publicPopWindow.get(1);
        // Reassigned each time the popup opens; the countdown and getCodeHandler always act on the
        // most recent button.
        getCodeView = (TextView) popView.findViewById(R.id.getCodeView);
        final EditText codeView = (EditText) popView.findViewById(R.id.codeView);
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);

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
                // Needs a code fetched from the server first, then exactly six typed characters.
                // Both codes are parsed to int and compared as numbers, so "012345" and "12345"
                // count as equal.
                if (rvo != null && rvo.getRandCode() != null) {//假如已经获取到了服务端返回的验证码
                    if (codeView.getText() != null && codeView.getText().length() == 6) {//判断验证码输入是否有
                        int serviceCode = Integer.parseInt(rvo.getRandCode());
                        int clientCode = Integer.parseInt(codeView.getText().toString());
                        if (clientCode == serviceCode) {
                            popupWindow.dismiss();
                            Toast.makeText(BindingWithInfoActivity.this, "短信验证成功", Toast.LENGTH_SHORT).show();
                            // Only a matching code sets the flag; the popup closes, and the next
                            // row tap goes straight to the confirm popup.
                            isVerfying = true;
                        } else {
                            Toast.makeText(BindingWithInfoActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BindingWithInfoActivity.this, "没有输入验证码或者验证码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BindingWithInfoActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        noWrap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat taps while the request is in flight; it is
                // re-enabled on any failure or when the countdown ends.
                getCodeView.setEnabled(false);
                // Only an 11-character account is sent for an SMS code; any other length, or null,
                // gets a toast and no request.
                if (Contains.member.getAccount() != null && Contains.member.getAccount().length() == 11) {
                    getCodeFromService();
                } else {
                    getCodeView.setEnabled(true);
                    Toast.makeText(BindingWithInfoActivity.this, "手机号码格式不正确，请联系客户更换账户", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * 获取弹出框,通用的yes和no提示框
     */
    private void getLipsPopuwindow(String lipStr) {
        // Generic yes/no popup with the same dimming behavior as the SMS popup; the message comes
        // from lipStr.
        grayView.setVisibility(View.VISIBLE);
        ArrayList publicPopWindow = Util.getPublicPopWindow(this, R.layout.layout_public_popu);
        View popView = (View) publicPopWindow.get(0);
        final PopupWindow popupWindow = (PopupWindow) publicPopWindow.get(1);
        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        lipTextWrap.setText(lipStr);
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);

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
                // Any flag other than 1 takes the Alipay path.
                if (bindingFlag == 1) {
                    getWXpay();
                } else {
                    getAlipayFromService();
                }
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
     * Holds the auth string from the server, which is passed unchanged to AuthTask.authV2.
     */
    class AliVo {

        private String ali_auth_app_login;

        public String getAli_auth_app_login() {
            return ali_auth_app_login;
        }

        public void setAli_auth_app_login(String ali_auth_app_login) {
            this.ali_auth_app_login = ali_auth_app_login;
        }
    }

    //开启支付宝授权
    private void startAliAuth() {
        // AuthTask.authV2 blocks until the Alipay flow finishes, so it runs on a new thread and
        // the result map is posted to aliLoginHandler.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(BindingWithInfoActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2("" + avo.getAli_auth_app_login(), true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                aliLoginHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    private void getWXpay() {
        // The shared WX_USER_TYPE in Contains is set before the request leaves, so it is in place
        // before WeChat answers.
        Contains.WX_USER_TYPE = 2;
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for the user's profile, and the state string is echoed back
        // in WeChat's response.
        req.scope = "snsapi_userinfo";
        req.state = "yh_cxh";
        // Nothing in this class receives WeChat's reply; the status query in onResume picks up any
        // new binding when the screen returns.
        msgApi.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        // Removing the countdown callbacks first stops a pending tick from touching getCodeView
        // after it is nulled; the result handlers avoid the nulled fields through their
        // isDestroyed checks.
        super.onDestroy();
        dialog = null;
        payVo = null;
        wxPayImg = null;
        zfbPayImg = null;
        returnWrap = null;
        wxWrap = null;
        zfbWrap = null;
        grayView = null;
        faWrap = null;
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        rvo = null;
        getCodeView = null;
        avo = null;
        bindingAliNickNameView = null;
        bindingWxNickNameView = null;
        mRunnable = null;
        mHandler = null;
    }
}
