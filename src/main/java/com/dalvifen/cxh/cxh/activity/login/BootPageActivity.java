/*
 * Splash screen that tries an automatic login before moving on to the menu. If a member is stored
 * locally, its account and password go to member/logining, and the reply returns through
 * resultOnActivity as a code for getCodeHandler. The handler saves the returned member in Contains
 * or clears the local store, then starts the countdown that is also used when nothing is stored.
 * The countdown ends by opening MenuActivity and finishing this screen.
 */
package com.dalvifen.cxh.cxh.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.MenuActivity;
import com.dalvifen.cxh.cxh.base.BaseActivityOfWelcome;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.db.MemberDao;
import com.dalvifen.cxh.cxh.entity.MemberEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class BootPageActivity extends BaseActivityOfWelcome {
    /**
     * Countdown ticks; the first tick runs at once, so 3 means about two seconds before leaving:
     * 3→2 at start, 2→1 after one second, 1→0 after two.
     */
    private int time = 3;
    private Handler mHandler;//计时器
    private Runnable mRunnable;//计时器线程
    private ResultVo rvo;//返回实体
    //验证登录连接服务器处理器
    Handler getCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the screen is gone is ignored, so no state changes and no
            // countdown starts.
            if (isDestroyed()) return;
            // 验证成功
            if(msg.what == 1){
                Contains.member = rvo.getMemberinfo();
                Contains.member.setFirstLogin(rvo.isFirstLogin());
                Contains.cartNum = rvo.getGoodsCount();
            }else if(msg.what != 404){
                storageMemberInfo();
            }
            // Every code that passes the destroyed check ends here, so the app reaches the menu
            // whether or not login worked.
            isStartTime();
        }
    };

    /**
     * 在OnCreate中重写
     * @param savedInstanceState 状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_boot_page);
        mHandler = new Handler();
        loadData();
    }

    /**
     * 重写加载数据方法
     */
    @Override
    public void loadData(){
        super.loadData();
        //验证会员账号
        getMemberInfoFromDataBase();
    }

    /**
     * 从本地数据库中拿出会员,自动登录
     */
    private void getMemberInfoFromDataBase() {
        MemberDao md = new MemberDao(BootPageActivity.this);
        List<MemberEntity> memberList = md.queryAllMvo();
        // Only the first stored row is used.
        if(memberList!=null&&memberList.size()>0){
            regAccountToService(""+memberList.get(0).getAccount(),""+memberList.get(0).getPassword());
        }else {
            isStartTime();
        }
    }
    /**
     * 向服务器验证账号密码
     * @param account 账号
     * @param password 密码
     */
    private void regAccountToService(String account,String password) {
        ArrayList<Object> data = new ArrayList<>();
        data.add(""+account);
        data.add(""+password);
        String [] names = {"account","password"};//请求参数的名字
        String url = "member/logining";//请求的连接
        OkHttpUtil.activityObjHttpService(names, data, url, new ResultVo(), 1, BootPageActivity.this);
    }

    /**
     * activity接受通讯方法
     * @param obj 返回的对象
     * @param methodState 方法标志
     */
    @Override
    public void resultOnActivity(Object obj,int methodState){
        super.resultOnActivity(obj,methodState);
        // 1 is the tag passed to OkHttpUtil in regAccountToService.
        if(methodState == 1){
            Message msg = new Message();
            if (obj!=null){
                rvo = (ResultVo)obj;
                // A success whose member has id 0 matches no branch below and becomes 404.
                if(rvo!=null&&rvo.getSuccess().equals("success")&&rvo.getMemberinfo()!=null&&rvo.getMemberinfo().getMemberId()!=0 ){
                    msg.what = 1;
                }else if(rvo!=null&&rvo.getSuccess().equals("isnoexist")){
                    msg.what = 2;
                }else if(rvo!=null&&rvo.getSuccess().equals("isnull")){
                    msg.what = 3;
                }else if(rvo!=null&&rvo.getSuccess().equals("fail")){
                    msg.what = 4;
                }else if(rvo!=null&&rvo.getSuccess().equals("success")&&rvo.getMemberinfo()==null){
                    msg.what = 5;
                }else {
                    msg.what = 404;
                }
            }else {
                msg.what = 404;
            }
            getCodeHandler.sendMessage(msg);
        }
    }

    /**
     * 登录异常,则去除本地数据库存储
     */
    private void storageMemberInfo() {
        MemberDao md = new MemberDao(BootPageActivity.this);
        md.clearContact();
        Contains.member = null;
    }

    /**
     * 倒计时方法
     */
    private void isStartTime(){
        mRunnable = new Runnable() {
            @Override
            public void run() {
                BootPageActivity.this.time --;
                // The next tick is queued before the check; on the last tick removeCallbacks drops
                // that queued post, which ends the loop.
                mHandler.postDelayed(mRunnable,1000);
                if(BootPageActivity.this.time<=0){
                    mHandler.removeCallbacks(mRunnable);
                    BootPageActivity.this.time = 3;
                    Intent intent = new Intent().setClass(BootPageActivity.this, MenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        mHandler.post(mRunnable);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending tick from opening the menu after this screen is gone.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
        mRunnable = null;
    }
}
