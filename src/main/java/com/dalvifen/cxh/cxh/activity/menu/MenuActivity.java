/*
 * Runs the app's main screen: a five-tab bottom bar whose taps swap fragments inside one
 * container, plus startup server checks and two pop-up flows. On the first resume it asks the
 * server whether a newer version exists and fetches the service phone number. While the logged-in
 * member is flagged as first login, it queries for a new-member red packet and then lets the
 * member claim it. Replies come back through resultOnActivity, matched by the request code passed
 * to OkHttpUtil (2 version, 3 phone, 4 red-packet query, 5 red-packet claim); codes 2, 4 and 5
 * become Message what-codes for a per-flow Handler, and the shared rvo field keeps the latest
 * reply for the pop-ups to read. The update flow downloads an APK on a background thread, returns
 * to the main thread through handler1, checks the archive against the installed app, then starts
 * the system installer.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.base.AppConfig;
import com.dalvifen.cxh.cxh.base.BaseFragmentActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 菜单
 */
public class MenuActivity extends BaseFragmentActivity {

    /**
     * Clickable tab containers; initView routes each one's taps to onClick, which switches by view
     * id.
     */
    private RelativeLayout indexWrap, urbanExpressWrap, cartWrap, memberWrap, allSiteWrap;

    private FrameLayout fragmentWrap;

    /**
     * Tab icons; changeStyle resets all five to their "_1" image, then gives the selected tab its
     * "_2" image.
     */
    private ImageView indexImg, urbanExpressImg, memberImg, cartImg, allSiteImg;

    /**
     * Tab labels; changeStyle greys all of them, then colours the selected one with mainColor.
     */
    private TextView indexText, urbanExpressText, cartText, memberText, allSiteText;

    // 首页frag
    private IndexFragment index;

    // 同城快递frag
    private UrbanExpressFragment urbanExpress;

    // 购物车frag
    private CartFragment cart;

    // 我的frag
    private MemberFragment member;

    // 全部门店
    private AllSiteFragment allSite;

    /**
     * Cart badge; onResume shows it with Contains.cartNum only when a member is logged in and the
     * count is above zero, and hides it otherwise.
     */
    public TextView cartGoodsNumWrap;

    private LayoutInflater inflater = null;

    // 判断是否是第一次加载
    private boolean isOnece = true;

    // 服务器返回结果
    private ResultVo rvo;

    //双击退出次
    public int backClickFrequency;

    /**
     * Claim button inside the red-packet pop-up; it stays null until getRedPacketPopuwindow builds
     * that pop-up, so the robView click branch only runs after that.
     */
    private ImageView robView;

    // 新人红包
    private PopupWindow redPacketWindow;

    /**
     * Shows the claim outcome in the red-packet pop-up, in place of robView once the result is
     * final.
     */
    private TextView redPackteMoneyView;

    //红包动画
    private AnimationDrawable animationDrawable;


    /**
     * The layout must be set before initView, because initView looks up every view by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initView();
    }

    /**
     * The badge refresh and the back-counter reset run on every resume. loadData runs once per
     * activity instance, guarded by isOnece. The red-packet query repeats until queryRedHandler
     * clears the member's first-login flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Contains.member != null && Contains.cartNum > 0) {
            cartGoodsNumWrap.setText("" + Contains.cartNum);
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
        } else {
            cartGoodsNumWrap.setVisibility(View.GONE);
        }
        backClickFrequency = 0;
        if (isOnece) {
            loadData();
            isOnece = false;
        }
        if (Contains.member != null && Contains.member.isFirstLogin()) {
            queryRedFromService();
        }
    }

    /**
     * Binds every view, sends tab clicks to onClick, and opens the home tab.
     */
    @Override
    public void initView() {
        super.initView();
        fragmentWrap = (FrameLayout) findViewById(R.id.fragmentWrap);

        indexWrap = (RelativeLayout) findViewById(R.id.indexWrap);
        indexWrap.setOnClickListener(this);

        allSiteWrap = (RelativeLayout) findViewById(R.id.allSiteWrap);
        allSiteWrap.setOnClickListener(this);

        urbanExpressWrap = (RelativeLayout) findViewById(R.id.urbanExpressWrap);
        urbanExpressWrap.setOnClickListener(this);

        cartWrap = (RelativeLayout) findViewById(R.id.cartWrap);
        cartWrap.setOnClickListener(this);

        memberWrap = (RelativeLayout) findViewById(R.id.memberWrap);
        memberWrap.setOnClickListener(this);

        indexText = (TextView) findViewById(R.id.indexText);
        allSiteText = (TextView) findViewById(R.id.allSiteText);
        urbanExpressText = (TextView) findViewById(R.id.urbanExpressText);
        cartText = (TextView) findViewById(R.id.cartText);
        memberText = (TextView) findViewById(R.id.memberText);

        indexImg = (ImageView) findViewById(R.id.indexImg);
        allSiteImg = (ImageView) findViewById(R.id.allSiteImg);
        urbanExpressImg = (ImageView) findViewById(R.id.urbanExpressImg);
        cartImg = (ImageView) findViewById(R.id.cartImg);
        memberImg = (ImageView) findViewById(R.id.memberImg);

        cartGoodsNumWrap = (TextView) findViewById(R.id.cartGoodsNumWrap);
        // Created here on the main thread, so down() can later post from the download thread back
        // to the UI thread; it must exist before any download starts.
        handler1 = new Handler();
        initFragment1();
    }

    /**
     * Tab ids switch pages, and closeView and robView come from the red-packet pop-up, whose
     * listeners getRedPacketPopuwindow also sets to this.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.indexWrap:
                changeStyle(1);
                initFragment1();
                break;
            case R.id.allSiteWrap:
                changeStyle(5);
                initFragment5();
                break;
            case R.id.urbanExpressWrap:
                changeStyle(2);
                initFragment2();
                break;
            case R.id.cartWrap:
                // A member id of 0 counts as not logged in. In that case the login screen opens
                // and the highlighted tab stays unchanged.
                if (Contains.member != null && (Contains.member.getMemberId() != 0)) {
                    changeStyle(3);
                    initFragment3();
                } else {
                    Intent intent = new Intent().setClass(MenuActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.memberWrap:
                changeStyle(4);
                initFragment4();
                break;
            case R.id.closeView:
                if (redPacketWindow != null && redPacketWindow.isShowing()) {
                    redPacketWindow.dismiss();
                }
                break;
            case R.id.robView:
                // The button stays disabled until getRedPacketHandler re-enables it after the
                // reply, so a second tap while the request is running sends no second claim.
                robView.setEnabled(false);
                animationDrawable.start();
                getOnRedPacketFromService();
                break;
        }
    }

    /**
     * Called only once, from the first onResume. Both requests are asynchronous, and their replies
     * arrive in resultOnActivity with codes 2 and 3.
     */
    @Override
    public void loadData() {
        super.loadData();
        //判断版本号
        isUpdateToService();
        getPhoneNumberToService();
    }


    /**
     * 改变导航栏的样式
     *
     * @param tag 点击那个跳转到那个页面
     */
    private void changeStyle(int tag) {
        // Any tab switch restarts the exit count, so two back presses must come with no tab change
        // between them.
        backClickFrequency = 0;
        indexImg.setImageResource(R.mipmap.index_1);
        urbanExpressImg.setImageResource(R.mipmap.urban_express_1);
        cartImg.setImageResource(R.mipmap.cart_1);
        memberImg.setImageResource(R.mipmap.member_1);

        allSiteImg.setImageResource(R.mipmap.store_1);
        indexText.setTextColor(ContextCompat.getColor(this, R.color.color_666));
        urbanExpressText.setTextColor(ContextCompat.getColor(this, R.color.color_666));
        cartText.setTextColor(ContextCompat.getColor(this, R.color.color_666));
        memberText.setTextColor(ContextCompat.getColor(this, R.color.color_666));
        allSiteText.setTextColor(ContextCompat.getColor(this, R.color.color_666));

        // Tags map as 1 home, 2 urban express, 3 cart, 4 member, 5 all stores. Any other value
        // leaves every tab unhighlighted.
        switch (tag) {
            case 1:
                indexImg.setImageResource(R.mipmap.index_2);
                indexText.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
            case 2:
                urbanExpressImg.setImageResource(R.mipmap.urban_express_2);
                urbanExpressText.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
            case 3:
                cartImg.setImageResource(R.mipmap.cart_2);
                cartText.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
            case 4:
                memberImg.setImageResource(R.mipmap.member_2);
                memberText.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
            case 5:
                allSiteImg.setImageResource(R.mipmap.store_2);
                allSiteText.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
        }
    }

    /**
     * 初始化并切换到首页
     */
    private void initFragment1() {
        // The fragment is created and added only on first use; after that it is only hidden and
        // shown, so its state survives tab switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == null) {
            index = new IndexFragment();
            transaction.add(R.id.fragmentWrap, index);
        }
        // Hiding comes before show, because hideFragment also hides the fragment just added.
        // Reversing the two calls would leave the chosen page hidden.
        hideFragment(transaction);
        transaction.show(index);
        transaction.commit();
    }

    /**
     * 初始化并切换到同城快递
     */
    private void initFragment2() {
        // Same lazy create-then-show pattern as initFragment1.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (urbanExpress == null) {
            urbanExpress = new UrbanExpressFragment();
            transaction.add(R.id.fragmentWrap, urbanExpress);
        }
        hideFragment(transaction);
        transaction.show(urbanExpress);
        transaction.commit();
    }

    /**
     * 初始化并切换到购物车
     */
    private void initFragment3() {
        // Same pattern; onClick reaches this only for a logged-in member.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (cart == null) {
            cart = new CartFragment();
            transaction.add(R.id.fragmentWrap, cart);
        }
        hideFragment(transaction);
        transaction.show(cart);
        transaction.commit();
    }

    /**
     * 初始化并切换到我的
     */
    private void initFragment4() {
        // Same lazy create-then-show pattern.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (member == null) {
            member = new MemberFragment();
            transaction.add(R.id.fragmentWrap, member);
        }
        hideFragment(transaction);
        transaction.show(member);
        transaction.commit();
    }

    /**
     * 初始化并切换到全部门店
     */
    private void initFragment5() {
        // Same lazy create-then-show pattern.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (allSite == null) {
            allSite = new AllSiteFragment();
            transaction.add(R.id.fragmentWrap, allSite);
        }
        hideFragment(transaction);
        transaction.show(allSite);
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Each fragment is null until its tab is first opened, hence the separate checks.
        if (index != null) {
            transaction.hide(index);
        }
        if (urbanExpress != null) {
            transaction.hide(urbanExpress);
        }
        if (cart != null) {
            transaction.hide(cart);
        }
        if (member != null) {
            transaction.hide(member);
        }
        if (allSite != null) {
            transaction.hide(allSite);

        }
    }

    /**
     * Handles the version reply posted by resultOnActivity code 2: what 1 opens the update dialog,
     * while 2 (no newer version) and 404 do nothing.
     */
    Handler isUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;//界面已销毁（如旋转屏幕），新界面会重新检查
            if (msg.what == 1) {
                getUpdatePopuwindow();
            }
            if (msg.what == 2) {
            }
        }
    };

    /**
     * 获取版本号
     */
    private void isUpdateToService() {
        // Keys and values are paired by position: flag "1" and the current versionCode, sent with
        // request code 2.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("1");
        data.add("" + getCode());
        OkHttpUtil.fragmentActivityObjHttpService(new String[]{"flag", "code"}, data, "version/isMobileVersionUpdate", new ResultVo(), 2, this);
    }

    /**
     * 获取客服电话
     */
    private void getPhoneNumberToService() {
        // No parameters, and a String reply is expected; resultOnActivity code 3 stores it.
        OkHttpUtil.fragmentActivityObjHttpService(null, null, "cxh/queryCxhTel", new String(), 3, this);
    }

    /**
     * 查询是否存在红包
     */
    private void queryRedFromService() {
        // Needs Contains.member to be non-null; onResume checks this before calling. It sends
        // memberId and packetType "3" as a GET with request code 4.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        data.add("3");
        OkHttpUtil.fragmentActivityObjHttpServiceGet(new String[]{"memberId", "packetType"}, data, "memberRedPacket/queryRedpacketByMemberId", new ResultVo(), 4, this);
    }

    /**
     * Receives the what-code built by resultOnActivity for request code 4.
     */
    private Handler queryRedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;//界面已销毁，新界面会重新查询
            // The first-login flag is cleared before the outcome is checked. So the query runs
            // once per login even if it failed with 404, and onResume will not repeat it.
            Contains.member.setFirstLogin(false);
            if (msg.what == 1) {
                getRedPacketPopuwindow();
            } else if (msg.what == 2) {

            } else if (msg.what == 404) {
                Toast.makeText(MenuActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 新人领取红包
     */
    private void getOnRedPacketFromService() {
        // Same parameters as the query, memberId and packetType "3", but sent with the non-Get
        // call under request code 5.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        data.add("3");

        OkHttpUtil.fragmentActivityObjHttpService(new String[]{"memberId", "packetType"}, data, "memberRedPacket/memberReceiveRedpacketByMemberId", new ResultVo(), 5, this);
    }

    /**
     * Maps the claim result from resultOnActivity code 5 onto the pop-up.
     */
    private Handler getRedPacketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The animation was started by the robView click and is stopped here whatever the
            // outcome.
            animationDrawable.stop();
            Contains.orderId = null;
            // Outcomes 1 to 5 are final: the claim button is hidden and a message replaces it.
            // Outcomes 6, 7 and 404 only toast and restore the button so the member can try again.
            if (msg.what == 1) {//领取红包成功
                robView.setVisibility(View.GONE);
                // rvo was set by resultOnActivity just before this message was sent, so it holds
                // the claim reply.
                redPackteMoneyView.setText("恭喜你，获得" + rvo.getReceiveRedPacketMoney() + "元红包");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {    //已经领取
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包已经领取过，不能重复领取");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            } else if (msg.what == 3) {    //红包类型错误
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包领取类型错误");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            } else if (msg.what == 4) {    //红包领取完了
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包已经领取完了，下次加油哈");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            } else if (msg.what == 5) {    //红包不存在
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包不存在");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            } else if (msg.what == 6) {
                Toast.makeText(MenuActivity.this, "参数异常，请稍后再试", Toast.LENGTH_LONG).show();
                robView.setVisibility(View.VISIBLE);
                redPackteMoneyView.setVisibility(View.GONE);
            } else if (msg.what == 7) {
                Toast.makeText(MenuActivity.this, "领取红包失败，请稍后再试", Toast.LENGTH_LONG).show();
                robView.setVisibility(View.VISIBLE);
                redPackteMoneyView.setVisibility(View.GONE);
            } else if (msg.what == 404) {
                Toast.makeText(MenuActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_LONG).show();
                robView.setVisibility(View.VISIBLE);
                redPackteMoneyView.setVisibility(View.GONE);
            }
            // Runs for every outcome, releasing the guard set in onClick.
            robView.setEnabled(true);
        }
    };

    /**
     * Turns each server reply into a Message for the matching Handler. The replies arrive here
     * from OkHttpUtil, so the UI changes happen inside the handlers.
     */
    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Version check: "success" gives 1, "notExist" gives 2, and any other value, a null
        // success field or a null reply gives 404.
        if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                // rvo is shared by the version, query and claim flows; each reply overwrites it,
                // and getUpdatePopuwindow later reads it.
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notExist")) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            isUpdateHandler.sendMessage(msg);
        } else if (code == 3) {
            Message msg = new Message();
            if (obj != null) {
                String phoneNumber = (String) obj;
                if (phoneNumber != null && !phoneNumber.equals("") && !phoneNumber.equals(null)) {
                    Contains.phoneNumber = phoneNumber;
                }
            }
        } else if (code == 4) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // The query result depends only on the remaining count. For example, 3 left gives
                // 1 (show the pop-up), and 0 gives 2 (nothing shown).
                if (rvo != null && (rvo.getRedPackSurplusCount() > 0)) {

                    msg.what = 1;
                } else {

                    msg.what = 2;
                }
            } else {
                msg.what = 404;
            }
            queryRedHandler.sendMessage(msg);
        } else if (code == 5) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("receiveExist")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("packetTypeError")) {
                    msg.what = 3;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("redPacketReceiveFinish")) {
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notExist")) {
                    msg.what = 5;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")) {
                    msg.what = 6;
                } else {
                    msg.what = 7;
                }
            } else {
                msg.what = 404;
            }
            getRedPacketHandler.sendMessage(msg);

        }
    }

    /**
     * Builds the update dialog from the version reply in rvo. Util.getNoFinishMask returns the
     * inflated view at index 0 and the Dialog at index 1.
     */
    public void getUpdatePopuwindow() {
        ArrayList<Object> views = Util.getNoFinishMask(this, R.layout.layout_public_popu);
        View popView = (View) views.get(0);
        reNameDialog = (Dialog) views.get(1);
        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        noWrap.setText("稍后更新");
        yesWrap.setText("立即更新");
        lipTextWrap.setText("" + rvo.getDetails());

        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.dismiss();
            }
        });
        // A force value of 2 disables "later", so the dialog can only be closed by choosing to
        // update.
        if (rvo.getForce() == 2) {
            noWrap.setEnabled(false);
        } else {
            noWrap.setEnabled(true);
        }
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.dismiss();
                // On API 23 and up, storage permission is requested with request code 4, and the
                // download starts from onRequestPermissionsResult. Older versions download at
                // once.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    for (String str : permissions) {
                        ActivityCompat.requestPermissions(MenuActivity.this, permissions, 4);
                    }
                } else {
                    // The file name is the next version code, for example versionCode 12 gives
                    // cxh_member_V13.apk under the baseUrl string resource.
                    downFile(getResources().getString(R.string.baseUrl) + "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                }
            }
        });

    }

    /**
     * Progress dialog for the current download; downFile creates it and down() cancels it.
     */
    private ProgressDialog pBar;
    /**
     * The update dialog from getUpdatePopuwindow; both of its buttons dismiss it.
     */
    private Dialog reNameDialog;
    /**
     * 用于回到主线程的Handler
     */
    private Handler handler1;

    /**
     * 权限请求返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Handles the storage request made from the update dialog with code 4.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                // Granted: download the APK whose version is one above the installed one.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downFile(getResources().getString(R.string.baseUrl) + "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                } else {
                    // Denied: the member is told, and on API 23 and up the request is asked again
                    // only when a rationale should be shown.
                    Toast.makeText(getApplicationContext(), "获取读写存储卡权限失败，请重新获取", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= 23) {
                        String[] permissions2 = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };
                        for (String str : permissions2) {
                            //选了“不再询问”时不再申请，否则立即又被拒绝，循环不止
                            if (shouldShowRequestPermissionRationale(str)) {
                                ActivityCompat.requestPermissions(this, permissions2, 4);
                            }
                        }
                    } else {
                        // Below API 23 the download goes ahead without the runtime grant.
                        downFile(getResources().getString(R.string.baseUrl) + "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backClickFrequency++;
        Toast.makeText(this, "再次点击退出城乡惠", Toast.LENGTH_LONG).show();
        if (backClickFrequency == 2) {
            // Exits through AppConfig on the second counted press.
            AppConfig.getInstance().exitApplication();

        }
    }

    /**
     * Returns the installed versionCode as a decimal string; the version request and the APK file
     * name both use it, the file name parsing it back and adding 1.
     */
    public String getCode() {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionCode + "";
        return version;
    }

    /**
     * Shows a horizontal progress dialog, then streams the APK on a new thread. The file goes to
     * the external storage root, under the same name that update() later opens.
     */
    void downFile(final String url) {
        pBar = new ProgressDialog(this);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setMessage("正在下载,请稍候...");
        pBar.setProgress(0);
        pBar.show();

        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The reported content length becomes the progress maximum, and progress then
                    // adds up the bytes written.
                    int length = (int) entity.getContentLength();
                    pBar.setMax(length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    // With no content stream no file is written, yet down() still runs; update()
                    // then fails the check and reports it.
                    if (is != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
                        fileOutputStream = new FileOutputStream(file);
                        // Copies in 512-byte chunks; read returns -1 at end of stream.
                        byte[] buf = new byte[512];
                        int process = 0;
                        int ch = -1;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pBar.setProgress(process);
                        }
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }

                    // Reached only after the file is closed. An exception skips it, so the
                    // installer does not start.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Switches from the download thread to the main thread through handler1, because the dialog
     * and startActivity belong on the UI thread.
     */
    void down() {
        handler1.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });

    }

    /**
     * Installs the downloaded APK only if isSignedLikeThisApp accepts it. Otherwise it shows a
     * toast and deletes the file, so a failed file is not left on storage.
     */
    void update() {
        File apkFile = new File(Environment.getExternalStorageDirectory(), "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk");
        if (!isSignedLikeThisApp(apkFile)) {
            Toast.makeText(MenuActivity.this, "安装包校验失败，请稍后再试", Toast.LENGTH_LONG).show();
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.dalvifen.cxh.cxh.fileprovider", new File(Environment.getExternalStorageDirectory(), "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk"));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(
                            Environment.getExternalStorageDirectory(),
                            "cxh_member_V" + (Integer.parseInt(getCode()) + 1) + ".apk")),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * 安装包的包名和签名须与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the red-packet pop-up from Util.getPublicPopWindow, which returns the view at index 0
     * and the PopupWindow at index 1, and routes the close and claim taps to onClick.
     */
    private void getRedPacketPopuwindow() {
        ArrayList<Object> array = Util.getPublicPopWindow(MenuActivity.this, R.layout.layout_redpacket_popu);
        View popView = (View) array.get(0);
        redPacketWindow = (PopupWindow) array.get(1);
        ImageView closeView = (ImageView) popView.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        robView = (ImageView) popView.findViewById(R.id.robView);
        robView.setOnClickListener(this);
        // The animation-list must be set as the image first, so that getDrawable below returns the
        // AnimationDrawable that onClick starts and getRedPacketHandler stops.
        robView.setImageResource(R.drawable.lottery_animlist);
        redPackteMoneyView = (TextView) popView.findViewById(R.id.redPackteMoneyView);
        animationDrawable = (AnimationDrawable) robView.getDrawable();
    }
}
