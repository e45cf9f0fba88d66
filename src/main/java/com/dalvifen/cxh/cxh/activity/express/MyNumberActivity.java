/*
 * Shows the signed-in member's tracking numbers in one pull-to-refresh list with two tabs: numbers
 * the member created (numberTag 1) and parcels stored by drivers (numberTag 2). Each request goes
 * through OkHttpUtil with a flag from 1 to 5. resultOnActivity turns each reply into a Message
 * code and posts it to the Handler for that flag, which then updates views, shows toasts or starts
 * the next step. Paging state (pageNumber, eo/svo, list/sjList and both adapters) is shared by the
 * two tabs, so a tab switch, a pull-down or a successful Alipay payment resets all of it before
 * loadData runs again. Signing a parcel with an extra charge goes through a confirm popup, a
 * pay-method popup, a charge request, and then the Alipay or WeChat SDK.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.MyNumberApater;
import com.dalvifen.cxh.cxh.apater.MySjNumberApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ExpressOrdeVo;
import com.dalvifen.cxh.cxh.entity.ExpressOrderEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.entity.SjEntity;
import com.dalvifen.cxh.cxh.entity.SjVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.PayResult;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 我的单号界面
 */
public class MyNumberActivity extends BaseActivity {
    /**
     * Wrapper view that owns the pull gestures; numberList below is the ListView inside it that
     * actually holds the adapter.
     */
    private PullToRefreshListView numberListFa;
    private ListView numberList;
    private LinearLayout returnWrap;
    private RelativeLayout noHadWrap,loadingWrap;
    /**
     * Last page response for each tab; loadingMore reads isLastPage from it. Both are set to null
     * on every reset, so a pull-up before the first page arrives shows the no-more toast instead
     * of sending a request.
     */
    private ExpressOrdeVo eo;
    private SjVo svo;
    private MyNumberApater ma; //快递单号的适配
    private MySjNumberApater sjma; //司机的适配
    /**
     * Rows of every page loaded so far for each tab, in reply order; the positions passed to
     * delete, sign and the QR popup index into these lists.
     */
    public ArrayList<ExpressOrderEntity> list;
    public ArrayList<SjEntity> sjList;
    /**
     * pageNumber is shared by both tabs and goes back to 1 on every reset; pageSize stays 10 and
     * is only sent as a query parameter.
     */
    private int pageNumber=1,pageSize=10;
    /**
     * Latest reply from delete, sign or charge; payAddMoneyHandler and the WeChat path read the
     * charge from here after resultOnActivity has stored it.
     */
    private ResultVo rvo;
    private int numberTag=1; //用来判断显示的是什么单号 1快递单号 2司机单号
    private TextView yjdhWrap,sjdhWrap;
    /**
     * positions is the row index shared between a request method and its handler: it is set before
     * the request and read when the reply comes back.
     */
    private int positions,payType; //1 微信 2 支付宝
    /**
     * Loading mask created by getMask for delete, sign and charge requests; each of their handlers
     * dismisses it.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before loadData, because loadData's no-member branch and every later
        // handler use the views it looks up.
        setContentView(R.layout.activity_my_number);
        initView();
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        numberListFa= (PullToRefreshListView) findViewById(R.id.numberListFa);
        //设置可上下刷新
        numberListFa.setPullRefreshEnabled(true);
        // One listener serves both directions: pull-down reloads page 1, pull-up asks for the next
        // page.
        numberListFa.setOnRefreshListener(new OnreFreshAndUpload());
        numberList=numberListFa.getRefreshableView();
        numberList.setDividerHeight(0); //设置listview的样式
        returnWrap= (LinearLayout)findViewById(R.id.returnWrap);
        yjdhWrap= (TextView)findViewById(R.id.yjdhWrap);
        yjdhWrap.setOnClickListener(this);
        sjdhWrap= (TextView)findViewById(R.id.sjdhWrap);
        sjdhWrap.setOnClickListener(this);
        returnWrap.setOnClickListener(this);
        noHadWrap= (RelativeLayout)findViewById(R.id.noHadWrap);
        loadingWrap= (RelativeLayout)findViewById(R.id.loadingWrap);
    }

    @Override
    public void loadData() {
        super.loadData();
        // With no logged-in member no request is sent and both the loading and list views are
        // hidden; noHadWrap keeps whatever visibility it already had.
        if(Contains.member!=null){
            // numberTag picks the endpoint; the same pageNumber and pageSize are sent either way.
            if(this.numberTag==1){
                queryNumberFromService();
            }else{
                querySjNumberFromService();
            }
        }else{
            loadingWrap.setVisibility(View.GONE);
            numberListFa.setVisibility(View.GONE);
        }
    }

    /**
     * 加载遮罩dialog
     */
    public void getMask(){
        // Takes element 1 of the list returned by Util.getMask as the Dialog; the field is
        // overwritten on each call, so a handler dismisses the most recent mask.
        dialog=((Dialog)Util.getMask(MyNumberActivity.this,R.layout.layout_loading).get(1));
    }

    /**
     * 从接口获取所有的快递单号
     */
    private void queryNumberFromService(){

        // Values are added in the same order as the names array below, since the two are paired by
        // position: memberId, pageNumber, pageSize. The flag 1 matches the flag==1 branch of
        // resultOnActivity.
        ArrayList<Object> data=new ArrayList<>();
        data.add(Contains.member.getMemberId()+"");
        data.add(pageNumber+"");
        data.add(pageSize+"");
        //传入参数
        OkHttpUtil.activityObjHttpServiceGet(
                new String[]{"memberId","pageNumber","pageSize"},//param
                data,"express/queryAllExpressmail",new ExpressOrdeVo(),1,MyNumberActivity.this);
    }

    /**
     * 从接口获取司机的单号--已经入库的
     */
    private void querySjNumberFromService(){

        // Same parameters as the express query, sent to the driver-storage endpoint; flag 4 routes
        // the reply to sjNumberHandler.
        ArrayList<Object> data=new ArrayList<>();
        data.add(Contains.member.getMemberId()+"");
        data.add(pageNumber+"");
        data.add(pageSize+"");
        //传入参数
        OkHttpUtil.activityObjHttpServiceGet(
                new String[]{"memberId","pageNumber","pageSize"},//param
                data,"wl/wlQueryForExpressmailStorag",new SjVo(),4,MyNumberActivity.this);
    }

    /**
     * 删除对应的单号
     */
    public void deleteNumberFromService(int positions){
        // positions is stored so deleteNumberUpdate can remove that same row once the server
        // confirms. The id comes from list, so the index must belong to a row on the express tab.
        getMask();
        this.positions=positions;
        ArrayList<Object> data=new ArrayList<>();
        data.add(list.get(positions).getExpressmailId()+"");

        //传入参数
        OkHttpUtil.activityObjHttpService(
                new String[]{"expressmailId"},//param
                data,"express/delExpressmail",new ResultVo(),2,MyNumberActivity.this);
    }

    /**
     * 签收该单号
     */
    public void actionNumberFromService(int positions){
        // The storage id comes from sjList. A reply of addMoney only produces a toast in
        // actionNumberHandler; paid signing starts from sureQsPopuwindow instead.
        getMask();
        this.positions=positions;
        ArrayList<Object> data=new ArrayList<>();
        data.add(Contains.member.getMemberId()+"");
        data.add(sjList.get(positions).getExpressmailStorageId()+"");
        //传入参数
        OkHttpUtil.activityObjHttpService(
                new String[]{"memberId","expressmailStorageId"},//param
                data,"wl/memberSignExpressmail",new ResultVo(),3,MyNumberActivity.this);
    }

    /**
     * 获取签收所需附加金额的支付信息
     */
    public void getPayFromService(){
        // Reads positions and payType from fields, so sureQsPopuwindow must set positions and
        // toPayPopuwindow must set payType before this runs; flag 5 sends the reply to
        // payAddMoneyHandler.
        getMask();

        ArrayList<Object> data=new ArrayList<>();
        data.add(Contains.member.getMemberId()+"");
        data.add(sjList.get(positions).getExpressmailStorageId()+"");
        data.add(payType+"");
        //传入参数
        OkHttpUtil.activityObjHttpService(
                new String[]{"memberId","expressmailStorageId","payType"},//param
                data,"wl/memberSignExpressmailAddMoney",new ResultVo(),5,MyNumberActivity.this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.returnWrap:
                finish();
                break;

            // Switching to the express tab highlights it, then resets all state shared by both
            // tabs, so the first reply builds a fresh adapter from page 1.
            case R.id.yjdhWrap:
                yjdhWrap.setTextColor(ContextCompat.getColor(this,R.color.mainColor));
                sjdhWrap.setTextColor(ContextCompat.getColor(this,R.color.mainFontColor));
                numberTag=1;
                pageNumber=1;
                // With both adapters dropped, initOrderList or initSjOrderList creates a new
                // adapter instead of appending to the old one.
                ma=null;
                sjma=null;
                numberList.setAdapter(null); //旧行随列表一起清掉
                if(eo!=null){
                    eo=null;
                }
                if(svo!=null){
                    svo=null;
                }
                if(sjList!=null&&sjList.size()!=0){
                    sjList.clear();
                }
                if(list!=null&&list.size()!=0){
                    list.clear();
                }
                loadData();
                break;
            // Mirror of the express branch with numberTag 2; the reset steps are the same because
            // paging and row state are shared.
            case R.id.sjdhWrap:
                yjdhWrap.setTextColor(ContextCompat.getColor(this,R.color.mainFontColor));
                sjdhWrap.setTextColor(ContextCompat.getColor(this,R.color.mainColor));
                numberTag=2;
                pageNumber=1;
                ma=null;
                sjma=null;
                numberList.setAdapter(null); //旧行随列表一起清掉
                if(eo!=null){
                    eo=null;
                }
                if(svo!=null){
                    svo=null;
                }
                if(sjList!=null&&sjList.size()!=0){
                    sjList.clear();
                }
                if(list!=null&&list.size()!=0){
                    list.clear();
                }
                loadData();
                break;
            }
    }

    @Override
    public void resultOnActivity(Object obj, int flag) {
        super.resultOnActivity(obj, flag);
        // Each flag matches the one passed with the request. Statuses become msg.what codes: 1 for
        // data or success, other small numbers for named server answers, and 404 for a null reply
        // or an unlisted status. The message goes to a Handler that was created with the activity,
        // so its UI work runs on that thread.
        if(flag==1){ //所有快递单号的获取
            Message msg=new Message();
            if(obj!=null){
                eo=(ExpressOrdeVo) obj;
                // Example: a page with 10 rows gives 1, an empty list gives 2, and a reply whose
                // list is null gives 404.
                if(eo!=null&&eo.getList()!=null&&eo.getList().size()>0){
                    msg.what=1;
                }else if(eo!=null&&eo.getList()!=null&&eo.getList().size()==0){
                    msg.what=2;
                }else{
                    msg.what=404;
                }
            }else{
                msg.what=404;
            }
            queryNumberHandler.sendMessage(msg);
        }else if(flag==2){ //删除快递单号
            Message msg=new Message();
            if(obj!=null){
                rvo=(ResultVo)obj;
                // Statuses are compared one by one; any status not listed falls to 404, which the
                // handler shows as the no-network message.
                if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){ //删除成功
                    msg.what=1;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notNumber")){
                    msg.what=2;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("isnull")){
                    msg.what=3;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("fail")){
                    msg.what=4;
                }else{
                    msg.what=404;
                }
            }else{
                msg.what=404;
            }
            deleteHandler.sendMessage(msg);
        }else if(flag==3){ //签收
            Message msg=new Message();
            if(obj!=null){
                rvo=(ResultVo)obj;
                if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){ //签收成功
                    msg.what=1;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("fail")){
                    msg.what=2;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){
                    msg.what=3;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("haveNoRight")){
                    msg.what=4;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("memberNotExist")){
                    msg.what=5;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("emsNotExist")){
                    msg.what=6;
                }else if(rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("addMoney")){
                    msg.what=7; //需要支付附加金额
                }
                else{
                    msg.what=404;
                }
            }else{
                msg.what=404;
            }
            actionNumberHandler.sendMessage(msg);

        }else if(flag==4){ //司机单号的获取
            Message msg=new Message();
            if(obj!=null){
                svo=(SjVo) obj;
                // Same three-way split as flag 1, applied to the driver list.
                if(svo!=null&&svo.getList()!=null&&svo.getList().size()>0){
                    msg.what=1;
                }else if(svo!=null&&svo.getList()!=null&&svo.getList().size()==0){
                    msg.what=2;
                }else{
                    msg.what=404;
                }
            }else{
                msg.what=404;
            }
            sjNumberHandler.sendMessage(msg);
        }else if(flag==5) { //生成支付信息 --签收需要支付对应的附加金额
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // Success counts only when a charge object is present, so payAddMoneyHandler can
                // call getCharge without another check.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")&&rvo.getCharge()!=null) { //拿到支付信息
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("notAddMoney")) { //不需要附加费
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("haveNoRight")) { //无权操作
                    msg.what = 3;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("memberNotExist")) { //会员不存在
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("emsNotExist")) { //快件不存在
                    msg.what = 5;
                }else{
                    msg.what=404;
                }
            } else {
                msg.what = 404;
            }
            payAddMoneyHandler.sendMessage(msg);

        }
    }

    /**
     * Every branch dismisses the mask from getPayFromService. The isDestroyed check stops late
     * replies from touching fields that onDestroy has cleared.
     */
    Handler payAddMoneyHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            super.handleMessage(msg);
            if(msg.what == 1){ //拿到付费信息
                dialog.dismiss();
                // The SDK used depends on whether the charge carries an order string, not on
                // payType; a charge without one is sent to WeChat through getWXpay.
                if(rvo.getCharge().getOrderString()!=null){ //支付宝
                    getAlipayFun(rvo.getCharge().getOrderString()+"");
                }else{ //微信
                    getWXpay();
                }
            }else if(msg.what==2){
                dialog.dismiss();
                Toast.makeText(MyNumberActivity.this,"此签收不需要支付附加金额",Toast.LENGTH_LONG).show();
            }else if(msg.what==3){
                dialog.dismiss();
                Toast.makeText(MyNumberActivity.this,"无权操作...",Toast.LENGTH_LONG).show();
            }else if(msg.what==4){
                dialog.dismiss();
                Toast.makeText(MyNumberActivity.this,"会员不存在...",Toast.LENGTH_LONG).show();
            }else if(msg.what==5){
                dialog.dismiss();
                Toast.makeText(MyNumberActivity.this,"快件不存在或已签收",Toast.LENGTH_LONG).show();
            }else if(msg.what==404){
                dialog.dismiss();
                Toast.makeText(MyNumberActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };

    private Handler queryNumberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            super.handleMessage(msg);
            // The loading view is hidden on every reply, and both pull indicators are ended at the
            // bottom whatever the code.
            loadingWrap.setVisibility(View.GONE);
            // Code 2 shows the empty view only when nothing is loaded yet, so an empty later page
            // leaves the earlier rows on screen.
            if(msg.what == 1) {
                noHadWrap.setVisibility(View.GONE);
                numberListFa.setVisibility(View.VISIBLE);
                initOrderList();
            }else if(msg.what==2&&(list==null||list.size()==0)){
                //如果没有单号的话，显示为无
                noHadWrap.setVisibility(View.VISIBLE);
                numberListFa.setVisibility(View.GONE);
            }
            else if(msg.what == 404) {
                if(pageNumber>1) pageNumber--; //这一页没拿到，下次还要这一页
                // A failed request hides the list only if no rows are loaded; when a later page
                // fails, the rows already shown stay visible.
                if(list==null||list.size()==0){
                    noHadWrap.setVisibility(View.VISIBLE);
                    numberListFa.setVisibility(View.GONE);
                }
                Toast.makeText(MyNumberActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
            // Both indicators are ended because this one handler serves replies to pull-down and
            // pull-up alike.
            numberListFa.onPullDownRefreshComplete();
            numberListFa.onPullUpRefreshComplete();
        }
    };

    /**
     * Same rules as queryNumberHandler, applied to sjList and initSjOrderList.
     */
    private Handler sjNumberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if(msg.what == 1) {
                noHadWrap.setVisibility(View.GONE);
                numberListFa.setVisibility(View.VISIBLE);
                initSjOrderList();
            }else if(msg.what==2&&(sjList==null||sjList.size()==0)){ //如果没有单号的话，显示为无
                noHadWrap.setVisibility(View.VISIBLE);
                numberListFa.setVisibility(View.GONE);
            }
            else if(msg.what == 404) {
                if(pageNumber>1) pageNumber--; //这一页没拿到，下次还要这一页
                if(sjList==null||sjList.size()==0){
                    noHadWrap.setVisibility(View.VISIBLE);
                    numberListFa.setVisibility(View.GONE);
                }
                Toast.makeText(MyNumberActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
            numberListFa.onPullDownRefreshComplete();
            numberListFa.onPullUpRefreshComplete();
        }
    };

    private Handler deleteHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            super.handleMessage(msg);
            // Dismissed before the status check, so the mask closes on every outcome.
            dialog.dismiss();
            // On success the row at positions is removed locally instead of reloading the page.
            if(msg.what == 1) {
                //然后去适配器去删除和更新UI
                deleteNumberUpdate();
            }else if(msg.what==2){
                Toast.makeText(MyNumberActivity.this,"参数传递错误",Toast.LENGTH_LONG).show();
            }
            else if(msg.what == 3) {
                Toast.makeText(MyNumberActivity.this,"参数为空",Toast.LENGTH_LONG).show();
            }else if(msg.what == 4) {
                Toast.makeText(MyNumberActivity.this,"删除失败",Toast.LENGTH_LONG).show();
            }else if(msg.what == 404) {
                Toast.makeText(MyNumberActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };

    private Handler actionNumberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            super.handleMessage(msg);
            dialog.dismiss();
            // After a sign succeeds, only the driver-side state is reset, since signing acts on
            // sjList rows. numberTag is left as it is, so loadData requests page 1 of the current
            // tab.
            if(msg.what == 1) {
                //签收成功，重新加载列表
                pageNumber=1;
                sjma=null;
                numberList.setAdapter(null); //旧行随列表一起清掉
                if(svo!=null){
                    svo=null;
                }
                if(sjList!=null&&sjList.size()!=0){
                    sjList.clear();
                }
                loadData();
            }else if(msg.what==2){
                Toast.makeText(MyNumberActivity.this,"签收失败，请稍后再试",Toast.LENGTH_LONG).show();
            } else if(msg.what == 3) {
                Toast.makeText(MyNumberActivity.this,"传参不正确...",Toast.LENGTH_LONG).show();
            }else if(msg.what == 4) {
                Toast.makeText(MyNumberActivity.this,"无权操作...",Toast.LENGTH_LONG).show();
            }else if(msg.what == 5) {
                Toast.makeText(MyNumberActivity.this,"会员不存在...",Toast.LENGTH_LONG).show();
            }else if(msg.what == 6) {
                Toast.makeText(MyNumberActivity.this,"快件不存在或者已被签收",Toast.LENGTH_LONG).show();
            }else if(msg.what == 7) {
                Toast.makeText(MyNumberActivity.this,"签收此单需要支付附加金额",Toast.LENGTH_LONG).show();
            }else if(msg.what == 404) {
                Toast.makeText(MyNumberActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Appends the new page to list, rebuilds row maps for the whole list, then either creates the
     * adapter with all rows or adds only the new rows to ma.list. Example: ma.list holds 10 rows
     * and page 2 brings 10 more; list becomes 20, rows 0-9 are skipped, and rows 10-19 are added
     * before notifyDataSetChanged.
     */
    private void initOrderList(){
        if(list==null){
            list=new ArrayList<>();
        }
        list.addAll(eo.getList());
        ArrayList<HashMap<String, Object>> datas=new ArrayList<HashMap<String, Object>>();
        for(int x=0;x<list.size();x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("numberWrap",list.get(x).getExpressmailSN()+"");
            // Statuses 1 to 5 get a label; any other value leaves numberStateWrap unset in that
            // row's map.
            switch  (list.get(x).getStatus()){
                case 1:
                    hs.put("numberStateWrap","状态：待录入");
                    break;
                case 2:
                    hs.put("numberStateWrap","状态：已录入");
                    break;
                case 3:
                    hs.put("numberStateWrap","状态：已过期");
                    break;
                case 4:
                    hs.put("numberStateWrap","状态：司机已签收");
                    break;
                case 5:
                    hs.put("numberStateWrap","状态：总仓已签收");
                    break;
            }
            hs.put("createTimeWrap","创建时间："+list.get(x).getCtime());
            hs.put("state",list.get(x).getStatus()+""); //按钮的显示逻辑
            hs.put("qsWrap","1");
            datas.add(hs);
            // When an adapter already exists, a row is added only if its index lies beyond the
            // adapter's current size, so rows already shown are not added twice.
            if(ma!=null) {
                if (x >= ma.list.size()) { //往ma的list中赋值
                    ma.list.add(hs);
                } else {
                    continue;
                }
            }
        }
        // On the first page after a reset, the new adapter takes datas with all rows and is
        // attached; later pages only refresh it.
        if(ma==null){
            ma=new MyNumberApater(MyNumberActivity.this,datas);
            numberList.setAdapter(ma);
        }else{
            ma.notifyDataSetChanged();
        }
    }

    /**
     * Same append-and-extend scheme as initOrderList, applied to sjList and sjma.
     */
    private void initSjOrderList(){
        if(sjList==null){
            sjList=new ArrayList<>();
        }
        sjList.addAll(svo.getList());
        ArrayList<HashMap<String, Object>> datas=new ArrayList<HashMap<String, Object>>();
        for(int x=0;x<sjList.size();x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("numberWrap",sjList.get(x).getExpressmailStorageToCompanySN()+"");
            // Statuses 1 to 6 are labelled; any other value leaves the state text unset.
            switch  (sjList.get(x).getExpressmailStatu()){
                case 1:
                    hs.put("numberStateWrap","状态：已入库");
                    break;
                case 2:
                    hs.put("numberStateWrap","状态：司机送货中");
                    break;
                case 3:
                    hs.put("numberStateWrap","状态：到达配送站");
                    break;
                case 4:
                    hs.put("numberStateWrap","状态：站点已签收");
                    break;
                case 5:
                    hs.put("numberStateWrap","状态：已签收");
                    break;
                case 6:
                    hs.put("numberStateWrap","状态：代签收");
                    break;
            }
            hs.put("createTimeWrap","创建时间："+sjList.get(x).getCtime());
            // Both values are stored as returned, with no string conversion as in the express
            // rows; the adapter receives addMoneyState alongside state.
            hs.put("addMoneyState",sjList.get(x).getAddMoneyStatu());
            hs.put("state",sjList.get(x).getExpressmailStatu()); //按钮的显示逻辑
            datas.add(hs);

            if(sjma!=null) {
                if (x >= sjma.list.size()) { //往sjma的list中赋值
                    sjma.list.add(hs);
                } else {
                    continue;
                }
            }
        }
        if(sjma==null){
            sjma=new MySjNumberApater(MyNumberActivity.this,datas);
            numberList.setAdapter(sjma);
        }else{
            sjma.notifyDataSetChanged();
        }
    }

    /**
     * Moves to the next page only if the current tab's last reply exists and isLastPage is false.
     * Example: after page 2 of a 3-page result, pageNumber becomes 3 and loadData requests it.
     * After page 3 the toast is shown, and the pull indicators are ended here because no request
     * will end them.
     */
    private void loadingMore(){
        if(numberTag==1){
            if(eo!=null&&!eo.isLastPage()){ //加载更多的列表
                pageNumber++;
                loadData();
            }else{ //否则显示没有单号了
                Toast.makeText(MyNumberActivity.this,"已经木有更多的单号了呢",Toast.LENGTH_LONG).show();
                numberListFa.onPullDownRefreshComplete();
                numberListFa.onPullUpRefreshComplete();
            }
        }else if(numberTag==2){
            if(svo!=null&&!svo.isLastPage()){ //加载更多的列表
                pageNumber++;
                loadData();
            }else{ //否则显示没有单号了
                Toast.makeText(MyNumberActivity.this,"已经木有更多的单号了呢",Toast.LENGTH_LONG).show();
                numberListFa.onPullDownRefreshComplete();
                numberListFa.onPullUpRefreshComplete();
            }
        }
    }

    /**
     * 转单二维码显示
     */
    public void getQRCodePopuwindow(int position){
        // Util.getPublicPopWindow returns the popup's view at index 0 and the PopupWindow at index
        // 1, as the casts below expect.
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_qr_code);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView yesWrap=(TextView)popView.findViewById(R.id.yesWrap);
        TextView noWrap=(TextView)popView.findViewById(R.id.noWrap);
        ImageView qrCodeWrap=(ImageView)popView.findViewById(R.id.qrCodeWrap); //二维码
        // The image URL is the baseUrl string resource followed by the row's qrcode value;
        // position indexes list, so it must be an express-tab row.
        ImageLoader.getInstance().displayImage(getResources().getString(R.string.baseUrl)+list.get(position).getQrcode(),qrCodeWrap);

        // Both buttons only close the popup.
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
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
     * Removes the same index from list and ma.list so the two stay aligned; positions is the index
     * saved by deleteNumberFromService.
     */
    private void deleteNumberUpdate(){
        //然后去适配器去删除和更新UI
        if(list!=null&&ma!=null) {
            if(list.size()>0&&ma.list!=null&&ma.list.size()>0){
                list.remove(positions);
                ma.list.remove(positions);
                ma.notifyDataSetChanged();
            }
        }
        // When the last row is gone, the list is hidden and the empty view shown without a new
        // request.
        if(list!=null&&list.size()==0&&ma.list.size()==0){
            numberListFa.setVisibility(View.GONE);
            noHadWrap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 签收二次确认
     */
    public void sureQsPopuwindow(final int items, final String addMoney){
        // A null addMoney means a plain sign, and confirming calls actionNumberFromService.
        // Otherwise the text shows the amount, and confirming leads to the pay-method popup and
        // then getPayFromService.
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView lipTextWrap=(TextView)popView.findViewById(R.id.lipTextWrap);
        TextView noWrap=(TextView)popView.findViewById(R.id.noWrap);
        TextView yesWrap=(TextView)popView.findViewById(R.id.yesWrap);
        if(addMoney==null){
            lipTextWrap.setText("您确定要签收该快递嘛？");
        }else{
            lipTextWrap.setText("该快递的附加金额为"+addMoney+"￥"+"，您确定要签收么？");
        }
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // positions must be set before the pay popup opens, because getPayFromService
                // reads the row from that field rather than from a parameter.
                if(addMoney==null){
                    actionNumberFromService(items);
                }else{
                    //支付宝和微信的
                    positions=items;
                    toPayPopuwindow(addMoney);
                }
            }
        });
    }

    /**
     * 选择支付宝或微信支付
     */
    private void toPayPopuwindow(String addMoney){
        // Each method button closes the popup, sets payType and calls getPayFromService; cancel
        // only closes it, so no request is sent.
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_select_pay);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);

        TextView cennelPayWrap=(TextView)popView.findViewById(R.id.cennelPayWrap);
        TextView payMoneyWrap=(TextView)popView.findViewById(R.id.payMoneyWrap);
        payMoneyWrap.setText("￥"+addMoney);

        RelativeLayout wxPayWrap=(RelativeLayout)popView.findViewById(R.id.wxPayWrap);
        RelativeLayout zfbPayWrap=(RelativeLayout)popView.findViewById(R.id.zfbPayWrap);
        cennelPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        wxPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                payType=1;
                getPayFromService();
            }
        });
        zfbPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                payType=2;
                getPayFromService();
            }
        });

    }

    /**
     * Copies the charge fields from rvo into a PayReq and hands it to the WeChat SDK. Prefixing
     * each field with an empty string turns a null into the text null rather than leaving it null.
     * Contains.WX_PAY_TYPE, a static field, is set to 2 before sending.
     */
    private void getWXpay(){
        IWXAPI msgApi= WXAPIFactory.createWXAPI(this,null); //创建wxpai对象
        msgApi.registerApp("YOUR_WX_APP_ID"); //把app_id放进去
        Contains.WX_PAY_TYPE=2; //支付类型标记
        PayReq reqs=new PayReq();
        reqs.appId=""+rvo.getCharge().getAppid(); //应用编号
        reqs.partnerId=""+rvo.getCharge().getPartnerid(); //商家编号
        reqs.prepayId=""+rvo.getCharge().getPrepayid(); //订单号
        reqs.packageValue="Sign=WXPay";
        reqs.nonceStr=""+rvo.getCharge().getNoncestr(); //随机生成的
        reqs.timeStamp=""+rvo.getCharge().getTimestamp(); //时间戳
        reqs.sign=""+rvo.getCharge().getSign();

        msgApi.sendReq(reqs);
    }

    /**
     * payV2 returns its result map only when the payment flow ends, so it runs on a new thread;
     * the map is posted to mHandler, which handles it on the thread that created the activity.
     */
    private void getAlipayFun(String info){
        final String orderInfo = info;   // 订单信息

       Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MyNumberActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
       Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 支付宝回调
     */
    private Handler mHandler = new Handler() {
        // Status 9000 is treated as success: it shows a toast and resets both tabs' state as a
        // pull-down does, then reloads the current tab. Any other status only shows the failure
        // toast.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            PayResult result = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = result.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(MyNumberActivity.this,"支付成功",Toast.LENGTH_LONG).show();
                //然后更新数据
                pageNumber=1;
                ma=null;
                sjma=null;
                numberList.setAdapter(null); //旧行随列表一起清掉
                if(eo!=null){
                    eo=null;
                }
                if(svo!=null){
                    svo=null;
                }
                if(sjList!=null&&sjList.size()!=0){
                    sjList.clear();
                }
                if(list!=null&&list.size()!=0){
                    list.clear();
                }

                loadData();
            }else{
                Toast.makeText(MyNumberActivity.this,"支付失败",Toast.LENGTH_LONG).show();
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Clears view and data references after super.onDestroy. Every Handler here returns early
        // once isDestroyed is true, so replies that arrive later never reach these null fields.
        super.onDestroy();
        numberListFa=null;
        numberList=null;
        returnWrap=null;
        noHadWrap=null;
        loadingWrap=null;
        eo=null;
        svo=null;
        ma=null;
        sjma=null;
        list=null;
        sjList=null;
        rvo=null;
        dialog=null;
        yjdhWrap=null;
        sjdhWrap=null;
    }

    /**
     * 下拉刷新和上拉加载更多
     */
    class OnreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView>{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same reset as a tab switch, but numberTag is kept, so page 1 of the current tab is
            // loaded again.
            pageNumber=1;
            ma=null;
            sjma=null;
            numberList.setAdapter(null); //旧行随列表一起清掉
            if(eo!=null){
                eo=null;
            }
            if(svo!=null){
                svo=null;
            }
            if(sjList!=null&&sjList.size()!=0){
                sjList.clear();
            }
            if(list!=null&&list.size()!=0){
                list.clear();
            }
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //加载更多的逻辑处理
            loadingMore();
        }
    }
}
