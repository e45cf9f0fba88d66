/*
 * Shows the signed-in member's orders for one status, loads them page by page from the server, and
 * runs the actions on each order: cancel, confirm receipt, pay by WeChat or Alipay with optional
 * balance deduction, apply for and confirm a return, and claim a red packet after payment. Each
 * action puts its parameters, as strings, in the same order as its key names and sends them
 * through OkHttpUtil with a numeric request code. resultOnActivity turns the response for each
 * code into a Message what value and, for codes 1 to 9, posts it to the Handler for that action,
 * which updates views or shows a Toast. The entity list and the adapter's row maps must stay
 * index-aligned. orderItem holds the position of the order an in-flight action targets. pageNumber
 * and isLoading control paging, and rvo is overwritten by every ResultVo response.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.OrderListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.OrderEntity;
import com.dalvifen.cxh.cxh.entity.OrderVo;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.PayResult;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyEditView;
import com.dalvifen.cxh.cxh.view.other.ZltxEditView;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity listing orders of one status; see the file overview for how requests, results and
 * handlers connect.
 */
public class OrderActivity extends BaseActivity {//订单列表
    private TextView titleWrap;
    private PullToRefreshListView orderListFa;
    private ListView orderList;
    private LinearLayout returnWrap;
    /**
     * Status filter sent as orderStatu; it also picks the title and each row's status label. It
     * stays 1 unless the launching intent carries an "orderType" string extra.
     */
    private int orderType=1;
    private Intent intent;
    private RelativeLayout loadingWrap;
    /**
     * Latest page response; loadingMore reads its isLastPage flag, and a refresh resets it to
     * null.
     */
    private OrderVo ovo;
    private RelativeLayout noHadWrap;
    /**
     * Adapter whose list holds one HashMap per order, in the same order as list; code that removes
     * or edits a row must change both lists at the same index.
     */
    private OrderListApater oa;
    /**
     * Every page loaded so far, appended in order; cleared on refresh and by onActivityResult.
     */
    public ArrayList<OrderEntity> list;
    /**
     * The single footer currently attached to orderList; orderHandler removes it before adding a
     * new one so at most one is attached.
     */
    private View footerView;
    /**
     * Last ResultVo from request codes 2 to 9; getWXpay and getRedPacketHandler read their data
     * from here, so a later response overwrites what they see.
     */
    private ResultVo rvo;
    /**
     * Loading mask created by getMask; the action handlers dismiss it, so every request whose
     * result reaches them must be preceded by getMask.
     */
    private Dialog dialog;
    /**
     * Position in list of the order a cancel, confirm-receipt or confirm-return request targets;
     * the handlers use it after the response arrives.
     */
    private int orderItem;
    /**
     * One-based page number; with pageSize 5, page 3 covers entries 11 to 15.
     */
    private int pageNumber=1;
    private int pageSize=5;
    /**
     * True while an order page request is in flight, and left true after the last page, so
     * ScrollOnBt does not ask for another page.
     */
    private boolean isLoading=false;
    /**
     * Non-null once the red-packet popup has been built; orderHandler checks it so the popup is
     * built at most once per activity.
     */
    private PopupWindow redPacketWindow;
    private ImageView robView;
    private TextView redPackteMoneyView;
    private AnimationDrawable animationDrawable;
    /**
     * Balance response from request code 10; toPayPopuwindow shows the deduction option only when
     * it holds a positive balance.
     */
    private ResultVo blanceVo;
    /**
     * Reset to 2 each time the payment popup opens; payToService sends "Y" as balanceStatu only
     * when it is 1.
     */
    private int blanceUseTag=2;//余额是否使用的标记。1是使用了，2是不使用
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadData, because the result handlers touch the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initView();
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        titleWrap = (TextView) findViewById(R.id.titleWrap);
        orderListFa = (PullToRefreshListView) findViewById(R.id.orderListFa);
        // Only pull-down refresh is enabled; further pages are requested by ScrollOnBt when the
        // list is scrolled to the bottom.
        orderListFa.setPullRefreshEnabled(true);
        orderListFa.setPullLoadEnabled(false);
        orderListFa.setOnRefreshListener(new OnreFreshAndUpload());
        orderList = orderListFa.getRefreshableView();
        orderList.setDividerHeight(0);
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
        intent=getIntent();
        // Only a String extra is read; a non-numeric value makes parseInt throw
        // NumberFormatException here.
        if (intent!=null&&intent.hasExtra("orderType")&& intent.getStringExtra("orderType")!=null){
            orderType=Integer.parseInt(intent.getStringExtra("orderType"));
        }
        initActivityTitle(orderType);
        orderList.setOnScrollListener(new ScrollOnBt());
    }

    /**
     * Handles an order page result: what 1 is a non-empty page, 2 an empty list, 3 a missing list,
     * and 404 a failed or unreadable response.
     */
    private Handler orderHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy nulls the view fields, so a response that arrives after destruction must
            // not reach them.
            if (isDestroyed()) return;
            loadingWrap.setVisibility(View.GONE);
            if (msg.what==1){
                noHadWrap.setVisibility(View.GONE);
                orderListFa.setVisibility(View.VISIBLE);
                initOrderList();
                // The red-packet query runs only on the status 2 list, only while Contains.orderId
                // is set, and only before the popup has been built.
                if (orderType==2&& Contains.orderId!=null&&redPacketWindow==null){//已付款后需要查询红包信息（本页只弹一次）
                    queryRedFromService();
                }
            }else if (msg.what==2){
                // The empty view replaces the list only when nothing was loaded earlier; an empty
                // later page leaves the existing rows visible.
                if (list==null||list.size()==0){
                    orderListFa.setVisibility(View.GONE);
                    noHadWrap.setVisibility(View.VISIBLE);
                }
            }else if (msg.what==3){
                if (list==null||list.size()==0){
                    orderListFa.setVisibility(View.GONE);
                    noHadWrap.setVisibility(View.VISIBLE);
                }
            }else if (msg.what==404){
                // Rolls back the increment made by loadingMore; for example, a failure fetching
                // page 3 sets pageNumber back to 2, so the next scroll asks for page 3 again.
                if (pageNumber>1) pageNumber--;//下一页没取到，页码退回
                if (list==null||list.size()==0){
                    orderListFa.setVisibility(View.GONE);
                    noHadWrap.setVisibility(View.VISIBLE);
                }
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
            // Both refresh indicators are completed and isLoading is cleared for every outcome, so
            // the list can ask for pages again.
            orderListFa.onPullDownRefreshComplete();
            orderListFa.onPullUpRefreshComplete();
            isLoading=false;
            // A full set of pages (for example 10 items after 2 pages of 5) suggests more may
            // exist, so the loading footer is attached. Otherwise, with at least 3 items, the
            // end-of-list footer is used. With fewer than 3 items no new footer is added.
            if (list!=null&&list.size()==pageSize*pageNumber){
                //footer
                if (orderList.getFooterViewsCount()!=0&&footerView!=null){
                    orderList.removeFooterView(footerView);
                }
                footerView=LayoutInflater.from(OrderActivity.this).inflate(R.layout.pull_to_load_footer,null);
                orderList.addFooterView(footerView);
            }else if (list!=null&&list.size()>=3){
                if (orderList.getFooterViewsCount()!=0&&footerView!=null){
                    orderList.removeFooterView(footerView);
                }
                footerView= LayoutInflater.from(OrderActivity.this).inflate(R.layout.footer_lips,null);
                orderList.addFooterView(footerView);
            }
        }
    };
    /**
     * Result of a cancel request; what 1 removes the cancelled row at orderItem, and the other
     * codes only show a message.
     */
    private Handler cennelOrderHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what==1){
                updateOrderList();
            }else if (msg.what==2){
                Toast.makeText(OrderActivity.this,"此订单已不是未付款订单",Toast.LENGTH_LONG).show();
            }else if (msg.what==3){
                Toast.makeText(OrderActivity.this,"会员与订单信息不匹配",Toast.LENGTH_LONG).show();
            }else if (msg.what==4){
                Toast.makeText(OrderActivity.this,"该订单已不存在",Toast.LENGTH_LONG).show();
            }else if (msg.what==5){
                Toast.makeText(OrderActivity.this,"订单删除失败，请稍后再试",Toast.LENGTH_LONG).show();
            }else if (msg.what==6){
                Toast.makeText(OrderActivity.this,"订单商品删除失败，请稍后再试",Toast.LENGTH_LONG).show();
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Result of a confirm-receipt request; on success the row at orderItem is removed from this
     * status list.
     */
    private Handler sureOrderHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what==1){
                updateOrderList();
            }else if (msg.what==2){
                Toast.makeText(OrderActivity.this,"这笔订单不存在呢",Toast.LENGTH_LONG).show();
            }else if (msg.what==3){
                Toast.makeText(OrderActivity.this,"会员与订单信息不匹配哦",Toast.LENGTH_LONG).show();
            }else if (msg.what==4){
                Toast.makeText(OrderActivity.this,"这笔订单不是待收货订单呢",Toast.LENGTH_LONG).show();
            }else if (msg.what==5){
                Toast.makeText(OrderActivity.this,"参数不正确...",Toast.LENGTH_LONG).show();
            }else if (msg.what==6){
                Toast.makeText(OrderActivity.this,"网络异常，检查下网络是否正确哈",Toast.LENGTH_LONG).show();
            }else if (msg.what==7){
                Toast.makeText(OrderActivity.this,"确认收货失败了，赶紧联系下客服吧",Toast.LENGTH_LONG).show();
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Result of a payment submit (request code 4 or 5); dismisses the mask created before
     * payToService.
     */
    private Handler orderPayHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what==1){
                //有支付宝订单串则调起支付宝
                if (rvo.getCharge().getOrderString()!=null){
                  getAlipayFun(rvo.getCharge().getOrderString()+"");
                }else { //否则调起微信支付
                    getWXpay();
                }
            }else if (msg.what==2){
                Toast.makeText(OrderActivity.this,"传参不正确",Toast.LENGTH_LONG).show();
            }else if (msg.what==3){
                Toast.makeText(OrderActivity.this,"该订单已不存在",Toast.LENGTH_LONG).show();
            }else if (msg.what==4){
                Toast.makeText(OrderActivity.this,"订单异常，请稍后再试",Toast.LENGTH_LONG).show();
            }else if (msg.what==5){
                Toast.makeText(OrderActivity.this,"此订单已付款或者已取消",Toast.LENGTH_LONG).show();
            }else if (msg.what==6){
                Toast.makeText(OrderActivity.this,"获取支付信息失败，请稍后再试",Toast.LENGTH_LONG).show();
            }else if (msg.what==7){
                Toast.makeText(OrderActivity.this,"可抵扣余额不足，请重新选择支付方式！",Toast.LENGTH_LONG).show();
            } else if (msg.what==8){//无需调起支付，跳转到刷新列表
                // No third-party payment was needed, so this activity is replaced by a fresh one
                // on the status 2 list; finish keeps the old instance off the back stack.
                Intent intent=new Intent().setClass(OrderActivity.this,OrderActivity.class);//刷新本地
                intent.putExtra("orderType","2");
                startActivity(intent);
                finish();
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Result of a return application; it only shows messages and leaves the row unchanged.
     */
    private Handler applyForReturnHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what==1){
                Toast.makeText(OrderActivity.this,"申请退货正在处理中，请耐心等待...",Toast.LENGTH_LONG).show();
            }else if (msg.what==2){
                Toast.makeText(OrderActivity.this,"提交申请失败",Toast.LENGTH_LONG).show();
            }else if (msg.what==3){
                Toast.makeText(OrderActivity.this,"传参不正确",Toast.LENGTH_LONG).show();
            }else if (msg.what==4){
                Toast.makeText(OrderActivity.this,"无权操作",Toast.LENGTH_LONG).show();
            }else if (msg.what==5){
                Toast.makeText(OrderActivity.this,"订单不存在",Toast.LENGTH_LONG).show();
            }else if (msg.what==6){
                Toast.makeText(OrderActivity.this,"订单状态禁止退货",Toast.LENGTH_LONG).show();
            } else if (msg.what==7){
                Toast.makeText(OrderActivity.this,"订单已经在申请退货的审核中，请耐心等待...",Toast.LENGTH_LONG).show();
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Result of a return confirmation; on success the entity and the row map at orderItem both get
     * returnGoodsFlag 2, keeping the two lists consistent before the adapter redraws.
     */
    private Handler sureForReturnHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what==1){
                list.get(orderItem).setReturnGoodsFlag(2);
                oa.list.get(orderItem).put("returnGoodsFlag","2");
                oa.notifyDataSetChanged();
                Toast.makeText(OrderActivity.this,"退货正在处理中，请耐心等待...",Toast.LENGTH_LONG).show();
            }else if (msg.what==2){
                Toast.makeText(OrderActivity.this,"提交退货失败",Toast.LENGTH_LONG).show();
            }else if (msg.what==3){
                Toast.makeText(OrderActivity.this,"传参不正确",Toast.LENGTH_LONG).show();
            }else if (msg.what==4){
                Toast.makeText(OrderActivity.this,"不存在确认退货，需要先提交退货申请",Toast.LENGTH_LONG).show();
            }else if (msg.what==5){
                Toast.makeText(OrderActivity.this,"无权操作",Toast.LENGTH_LONG).show();
            }else if (msg.what==6){
                Toast.makeText(OrderActivity.this,"订单不存在",Toast.LENGTH_LONG).show();
            }else if (msg.what==7){
                Toast.makeText(OrderActivity.this,"订单状态禁止退货",Toast.LENGTH_LONG).show();
            } else if (msg.what==8){
                Toast.makeText(OrderActivity.this,"已存在退货信息",Toast.LENGTH_LONG).show();
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Result of the red-packet query; what 1 builds the popup, 2 does nothing, and 404 shows the
     * no-network message.
     */
    private Handler queryRedHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (msg.what==1){//有红包可领取
                getRedPacketPopuwindow();
            }else if (msg.what==2){//无红包不处理就好了额
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Result of a red-packet claim; it stops the animation started by the robView click.
     */
    private Handler getRedPacketHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            animationDrawable.stop();
            // Clearing the order id stops orderHandler from querying red packets again on later
            // loads.
            Contains.orderId=null;
            if (msg.what==1){
                // Outcomes 1 to 5 are final: the claim button is hidden and the outcome text is
                // shown.
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("恭喜你，获得"+rvo.getReceiveRedPacketMoney()+"元红包");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            }else if (msg.what==2){
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包已经领取过，不能重复领取");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            }else if (msg.what==3){
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包领取类型错误");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            }else if (msg.what==4){
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包已经领取完了，下次加油哈");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            }else if (msg.what==5){
                robView.setVisibility(View.GONE);
                redPackteMoneyView.setText("红包不存在");
                redPackteMoneyView.setVisibility(View.VISIBLE);
            }else if (msg.what==6){
                // Outcomes 6, 7 and 404 keep the claim button visible so the user can try again.
                Toast.makeText(OrderActivity.this,"参数异常，请稍后再试",Toast.LENGTH_LONG).show();
                robView.setVisibility(View.VISIBLE);
                redPackteMoneyView.setVisibility(View.GONE);
            }else if (msg.what==7){
                Toast.makeText(OrderActivity.this,"领取红包失败，请稍后再试",Toast.LENGTH_LONG).show();
                robView.setVisibility(View.VISIBLE);
                redPackteMoneyView.setVisibility(View.GONE);
            }else if (msg.what==404){
                Toast.makeText(OrderActivity.this,"连接服务器失败，请稍后再试",Toast.LENGTH_LONG).show();
                robView.setVisibility(View.VISIBLE);
                redPackteMoneyView.setVisibility(View.GONE);
            }
            // Re-enables the button that onClick disabled, so a retry is possible after a failure.
            robView.setEnabled(true);
        }
    };
    /**
     * Also called by loadingMore and by refresh, so the balance is requested again with every
     * page. Nothing is requested when Contains.member is null, and the loading view then stays.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (Contains.member!=null){
            queryOrderFromService();
            queryBalanceFromService();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.returnWrap:
                finish();
                break;
            // closeView and robView have this activity as their listener only after
            // getRedPacketPopuwindow has built the popup.
            case R.id.closeView:
                if (redPacketWindow!=null&&redPacketWindow.isShowing()){
                    redPacketWindow.dismiss();
                }
                break;
            case R.id.robView:
                // Disabled until getRedPacketHandler re-enables it, so one claim request is in
                // flight at a time.
                robView.setEnabled(false);
                animationDrawable.start();
                getOnRedPacketFromService();
                break;
        }
    }
    /**
     * 网络请求查询订单列表
     * */
    private void queryOrderFromService(){
        // Set before the request so ScrollOnBt cannot start a second page request while this one
        // is pending.
        isLoading=true;
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+ Contains.member.getMemberId());
        data.add(""+orderType);
        data.add(""+pageNumber);
        data.add(""+pageSize);
        // The keys pair up by position with the values added above; the result comes back to
        // resultOnActivity under code 1.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId","orderStatu","pageNumber","pageSize"},data,"queryOrder/queryOrderInfoAndGoods",new OrderVo(),1,OrderActivity.this);
    }
    /**
     * 网络请求取消订单
     * */
    private void cennelOrderFromService(int position){
        // getMask runs first so that dialog exists when cennelOrderHandler dismisses it; orderItem
        // records which row to remove on success.
        getMask();
        orderItem=position;
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add(""+list.get(orderItem).getOrderInfoId());
        OkHttpUtil.activityObjHttpService(new String[]{"memberId","orderInfoId"},data,"updateOrder/cancelOrderForMember",new ResultVo(),2,OrderActivity.this);
    }
    /**
     * 网络请求确认收货
     * */
    private void sureOrderFromService(int position){
        // Same pattern as cancel: the mask is created and the position is stored for
        // updateOrderList before the request is sent.
        getMask();
        orderItem=position;
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add(""+list.get(orderItem).getOrderInfoId());
        OkHttpUtil.activityObjHttpService(new String[]{"memberId","orderInfoId"},data,"updateOrder/SHOrderForMember",new ResultVo(),3,OrderActivity.this);
    }
    /**
     * 查询下单后可以领取的红包
     * */
    private void queryRedFromService(){
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add("2");
        // Handled under code 8; no mask is created, because queryRedHandler never dismisses one.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId","packetType"},data,"memberRedPacket/queryRedpacketByMemberId",new ResultVo(),8,OrderActivity.this);
    }
    private void getOnRedPacketFromService(){
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add("2");
        // The stored order id goes as orderInfoAttributeSN, alongside the same packetType value
        // used by the query.
        data.add(""+Contains.orderId);
        OkHttpUtil.activityObjHttpService(new String[]{"memberId","packetType","orderInfoAttributeSN",},data,"memberRedPacket/memberReceiveRedpacketByMemberId",new ResultVo(),9,OrderActivity.this);
    }
    /**
     * 查询余额
     * */
    private void queryBalanceFromService(){
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        // A GET request handled under code 10, which only stores the response in blanceVo.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId"},data,"memberBalance/getMemberBalanceByMemberId",new ResultVo(),10,OrderActivity.this);
    }
    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code==1){
            Message msg=new Message();
            if (obj!=null){
                ovo=(OrderVo) obj;
                // Non-empty list gives 1, empty list 2, missing list 3.
                if (ovo!=null&&ovo.getList()!=null&&ovo.getList().size()>0){
                    msg.what=1;
                }else if (ovo!=null&&ovo.getList()!=null&&ovo.getList().size()==0){
                    msg.what=2;
                } else if (ovo!=null&&ovo.getList()==null){
                    msg.what=3;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            orderHandler.sendMessage(msg);
        }else if (code==2){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                // The response string is compared in sequence; an unrecognised string gives 404.
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("orderStatuError")){
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("memberAndOrderInfoNotExist")){
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("orderInfoDeleteFail")){
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("orderAndGoodsDeleteFail")){
                    msg.what=6;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            cennelOrderHandler.sendMessage(msg);
        }else if (code==3){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){//操作成功
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){//订单不存在
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("memberAndOrderInfoNotExist")){//无权操作
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("orderStatuError")){//订单不是待收货订单
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("requestNull")){//参数不正确
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("error")){//网络异常
                    msg.what=6;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("fail")){//确认收货失败
                    msg.what=7;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            sureOrderHandler.sendMessage(msg);
        }else if (code==4){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                // Success with a charge means third-party payment (1). Success without a charge
                // means the balance covered the order (8). These two checks come before the error
                // strings.
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getCharge()!=null){//操作成功
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getCharge()==null){//操作成功,但是余额支付，跳转到订单列表
                    msg.what=8;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){//传参不正确
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){//该订单已不存在
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("haveNoRight")){//订单异常
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notPendingPayment")){//此订单已付款或者已取消
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getCharge()==null){//获取支付信息失败
                    msg.what=6;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("balanceNull")){//可抵扣余额不足
                    msg.what=7;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            orderPayHandler.sendMessage(msg);
        }else if (code==5){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                // Same mapping as code 4; the only difference is the request code the Alipay
                // submit used.
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getCharge()!=null){//操作成功
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getCharge()==null){//操作成功,但是余额支付，跳转到订单列表
                    msg.what=8;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){//传参不正确
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){//该订单已不存在
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("haveNoRight")){//订单异常
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notPendingPayment")){//此订单已付款或者已取消
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")&&rvo.getCharge()==null){//获取支付信息失败
                    msg.what=6;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("balanceNull")){//可抵扣余额不足
                    msg.what=7;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            orderPayHandler.sendMessage(msg);
        } else if (code==6){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                // Return application: each server string has its own what value, and any other
                // string gives 404.
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){//成功
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("fail")){//提交申请失败
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){//传参不正确
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("haveNoRight")){//无权操作
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){//订单不存在
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("disableReturngood")){//订单状态禁止退货
                    msg.what=6;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("exist")){//订单已经在申请退货的审核中
                    msg.what=7;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            applyForReturnHandler.sendMessage(msg);
        }else if (code==7){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                // Return confirmation; success lets sureForReturnHandler update the row at
                // orderItem.
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){//成功
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("fail")){//提交退货失败
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){//传参不正确
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notMemberApplyReturnGoods")){//不存在确认退货，需要先提交退货申请
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("haveNoRight")){//无权操作
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){//订单不存在
                    msg.what=6;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("disableReturngood")){//订单状态禁止退货
                    msg.what=7;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("exist")){//已存在退货信息
                    msg.what=8;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            sureForReturnHandler.sendMessage(msg);
        }else if (code==8){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo)obj;
                // A remaining count above zero means a packet can be claimed (1); zero or less
                // gives 2.
                if (rvo!=null&&rvo.getRedPackSurplusCount()>0){
                    msg.what=1;
                }else {
                    msg.what=2;
                }
            }else {
                msg.what=404;
            }
            queryRedHandler.sendMessage(msg);
        }else if (code==9){
            Message msg=new Message();
            if (obj!=null){
                rvo=(ResultVo) obj;
                // For a claim, an unrecognised string maps to 7, which shows a retry message; 404
                // is used only when there is no response object.
                if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("success")){
                    msg.what=1;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("receiveExist")){
                    msg.what=2;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("packetTypeError")){
                    msg.what=3;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("redPacketReceiveFinish")){
                    msg.what=4;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("notExist")){
                    msg.what=5;
                }else if (rvo!=null&&rvo.getSuccess()!=null&&rvo.getSuccess().equals("valueNull")){
                    msg.what=6;
                }else {
                    msg.what=7;
                }
            }else {
                msg.what=404;
            }
            getRedPacketHandler.sendMessage(msg);
        }else if (code==10){
            Message msg=new Message();
            if (obj!=null){
                // Keeps the balance response for toPayPopuwindow.
                blanceVo=(ResultVo) obj;
                if (blanceVo!=null&&blanceVo.getSuccess()!=null){
                    msg.what=1;
                }else {
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
        }
    }
    /**
     * 初始化订单列表
     * */
    private void initOrderList(){
        // The list is created on the first page; later pages are appended to it.
        if (list==null){
            list=new ArrayList<OrderEntity>();
        }
        list.addAll(ovo.getList());
        ArrayList<HashMap<String,Object>> data=new ArrayList<>();
        // Rebuilds a row map for every loaded order; only rows past the adapter's current size are
        // appended. For example, with 5 rows shown and 10 orders loaded, rows 5 to 9 are added.
        for (int x=0;x<list.size();x++){
            HashMap<String,Object> hs=new HashMap<>();
            hs.put("orderNumber","订单号："+list.get(x).getOrderSN());
            // The label comes from the requested status, not from the entity; on the status 6
            // list, returnGoodsFlag 3 picks the refunded label. Status 0 sets no orderState entry.
            switch (orderType){
                case 1:
                    hs.put("orderState","待付款");
                    break;
                case 2:
                    hs.put("orderState","待发货");
                    break;
                case 3:
                    hs.put("orderState","待收货");
                    break;
                case 4:
                    hs.put("orderState","待评价");
                    break;
                case 5:
                    hs.put("orderState","已完成");
                    break;
                case 6:
                    if (list.get(x).getReturnGoodsFlag()==3){//已退货
                        hs.put("orderState","已退款");
                    }else {
                        hs.put("orderState","退货/售后");
                    }
                    break;
            }
            hs.put("orderGoodsList",list.get(x).getOrderandgoods());
            hs.put("orderTotalMoney","合计：￥"+list.get(x).getOrderPrice());
            // Postage flag 2 shows the order's summed freight; flag 1 and any other value show
            // zero freight.
            if (list.get(x).getOrderWhetherExemptionFromPostage() == 1) {
                hs.put("freightWrap", "（运费￥0.00）");
            }else if(list.get(x).getOrderWhetherExemptionFromPostage()==2){
                hs.put("freightWrap","（运费￥"+list.get(x).getOrderSumFreight()+"）");
            }else {
                hs.put("freightWrap", "（运费￥0.00）");
            }
            hs.put("returnGoodsFlag",""+list.get(x).getReturnGoodsFlag());
            hs.put("orderStatu",""+list.get(x).getOrderStatu());
            data.add(hs);
            if (oa!=null&&x>=oa.list.size()){
                oa.list.add(hs);
            }
        }
        // The first load creates and attaches the adapter with all rows; later loads only redraw,
        // because the new rows were added to oa.list above.
        if (oa==null){
            oa=new OrderListApater(OrderActivity.this,data);
            orderList.setAdapter(oa);
        }else {
            oa.notifyDataSetChanged();
        }
    }

    /**
     * 初始化标题
     * */
    private void initActivityTitle(int x){
        // Values 0 to 6 set a title; any other value leaves the layout's text.
        switch (x){
            case 0:
                titleWrap.setText("全部订单");
                break;
            case 1:
                titleWrap.setText("待付款订单");
                break;
            case 2:
                titleWrap.setText("待发货订单");
                break;
            case 3:
                titleWrap.setText("待收货订单");
                break;
            case 4:
                titleWrap.setText("待评价订单");
                break;
            case 5:
                titleWrap.setText("已完成订单");
                break;
            case 6:
                titleWrap.setText("退货/售后");
                break;
        }
    }

    /**
     * 加载更多
     * */
    private void loadingMore(){
        // Reads the last page response; a further page is requested only when the server did not
        // mark that page as the last.
        if (!ovo.isLastPage()){
            pageNumber++;
            loadData();
        }else {//弹出没了
            orderListFa.onPullDownRefreshComplete();
            orderListFa.onPullUpRefreshComplete();
            // Setting isLoading here stops the scroll listener from calling again; orderHandler
            // clears it after the next refresh completes.
            isLoading=true;
        }
    }

    /**
     * 计算抵扣余额后的应付金额
     * */
    private Double getDeductibleAf(Double total,Double blance){
        // BigDecimal.valueOf uses the double's decimal string, so 100.0 minus 30.5 gives 69.5
        // exactly and 0.3 minus 0.1 gives 0.2 rather than a binary rounding tail. The result can
        // be negative; the caller clamps it for display.
        BigDecimal totalDecimal=BigDecimal.valueOf(total);
        BigDecimal balanceDecimal=BigDecimal.valueOf(blance);
        return totalDecimal.subtract(balanceDecimal).doubleValue();
    }
    /**
     * 选择支付方式的popuwindow
     * */
    public void toPayPopuwindow(final int position){
        blanceUseTag=2;//第一次点击重新为默认不使用
        // Element 0 is the popup's content view and element 1 the PopupWindow, the same order the
        // other popups here read.
        ArrayList<Object> views= Util.getPublicPopWindow(getWindow().getDecorView(),R.layout.layout_select_pay);
        View popView= (View) views.get(0);
        final PopupWindow popupWindow=(PopupWindow) views.get(1);
        TextView cennelPayWrap=(TextView) popView.findViewById(R.id.cennelPayWrap);
        final TextView payMoneyWrap=(TextView) popView.findViewById(R.id.payMoneyWrap);
        payMoneyWrap.setText("￥"+list.get(position).getOrderPrice());//初始化实际支付余额
        RelativeLayout wxPayWrap=(RelativeLayout) popView.findViewById(R.id.wxPayWrap);
        RelativeLayout zfbPayWrap=(RelativeLayout)popView.findViewById(R.id.zfbPayWrap);
        final RelativeLayout blanceLipsWrap=(RelativeLayout) popView.findViewById(R.id.blanceLipsWrap);
        final TextView blanceLipsView=(TextView) popView.findViewById(R.id.blanceLipsView);
        final ImageView selectImg=(ImageView)popView.findViewById(R.id.selectImg);
        // The deduction toggle is wired only when the balance has loaded and is positive;
        // otherwise blanceUseTag stays 2 and no balance is requested.
        if (blanceVo!=null&&blanceVo.getMemberBalance()>0){//有余额可以抵扣
            blanceLipsWrap.setVisibility(View.VISIBLE);
            blanceLipsView.setText("可抵用余额为"+blanceVo.getMemberBalance()+"元，是否使用？");
            selectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blanceUseTag==2){//原来是不使用,点击后状态变为使用
                        blanceUseTag=1;
                        selectImg.setImageResource(R.mipmap.selected_icon);
                        // For example, price 50 and balance 80 give -30, which is shown as zero;
                        // price 50 and balance 20 show 30.
                        Double payMoney=getDeductibleAf(list.get(position).getOrderPrice(),blanceVo.getMemberBalance());
                        if (payMoney>0){//抵扣余额小于实际付款金额
                            payMoneyWrap.setText("￥"+payMoney);
                        }else {//抵扣余额大于实际付款金额
                            payMoneyWrap.setText("￥0.00");
                        }
                    }else {//原来是使用，点击变为不使用
                        blanceUseTag=2;
                        selectImg.setImageResource(R.mipmap.select_icon);
                        payMoneyWrap.setText("￥"+list.get(position).getOrderPrice());
                    }
                }
            });
        }
        cennelPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Pay type 1 is WeChat and 2 is Alipay; the mask is created before the request so
        // orderPayHandler can dismiss it.
        wxPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getMask();
                payToService(position, 1);
            }
        });
        zfbPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getMask();
                payToService(position, 2);
            }
        });
    }

    /**
     * 确认取消的popuwindow
     * */
    public void cennelOrderPopuwindow(final int items,final int tag){//1取消，2确认
        ArrayList<Object> views=Util.getPublicPopWindow(getWindow().getDecorView(),R.layout.layout_public_popu);
        View popView=(View)views.get(0);
        final PopupWindow popupWindow=(PopupWindow) views.get(1);
        TextView lipTextWrap=(TextView)popView.findViewById(R.id.lipTextWrap);
        TextView noWrap=(TextView)popView.findViewById(R.id.noWrap);
        TextView yesWrap=(TextView)popView.findViewById(R.id.yesWrap);
        if (tag==1){
            lipTextWrap.setText("您确定要取消该订单嘛？");
        }else {
            lipTextWrap.setText("您确定已经收到这笔订单的商品？");
        }
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (tag==1){
                    cennelOrderFromService(items);
                }else {
                    sureOrderFromService(items);
                }
            }
        });
    }

    /**
     * 更新订单
     * */
    private void updateOrderList(){
        // Removes the same index from both lists so the entities and row maps stay aligned;
        // orderItem must still be a valid position, or get throws.
        if (list.get(orderItem)!=null&&oa.list.get(orderItem)!=null){
            list.remove(orderItem);
            oa.list.remove(orderItem);
            oa.notifyDataSetChanged();
            // When the last order leaves this status list, the empty view replaces the list.
            if (list.size()==0&&oa.list.size()==0){
                orderListFa.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
            }
        }
    }
    public void getMask(){
        // Element 1 of the returned list is the Dialog that the result handlers later dismiss.
        ArrayList<Object> datas= Util.getMask(OrderActivity.this,R.layout.layout_loading);
        dialog= (Dialog) datas.get(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from any started activity reloads from page 1, with the same reset
        // steps as pull-down refresh. Dropping the adapter makes initOrderList create a new one.
        if (resultCode==1){
            pageNumber=1;
            ovo=null;
            if (oa!=null){
                oa=null;
                orderList.setAdapter(null);
            }
            if (list!=null&&list.size()!=0){
                list.clear();
            }
            loadData();
        }
    }
    /**
     * 支付
     * */
    private void payToService(int position,int payType){
        // Values follow the key order below: member, order, platform fixed at "1", pay type, and
        // balanceStatu "Y" or empty.
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add(""+list.get(position).getOrderInfoId());
        data.add("1");
        data.add(""+payType);
        if (blanceUseTag==1){
            data.add("Y");
        }else {
            data.add("");
        }
        // Both branches call the same endpoint; only the request code differs, and both codes lead
        // to orderPayHandler. A pay type other than 1 or 2 sends nothing.
        if (payType==1){//微信支付
            OkHttpUtil.activityObjHttpService(new String[]{"memberId","orderInfoId","platform","payType","balanceStatu"},data,"addOrder/pendingPaymentSubmit",new ResultVo(),4,OrderActivity.this);
        }else if (payType==2){//支付宝支付
            OkHttpUtil.activityObjHttpService(new String[]{"memberId","orderInfoId","platform","payType","balanceStatu"},data,"addOrder/pendingPaymentSubmit",new ResultVo(),5,OrderActivity.this);
        }
    }
    /**
     * 调取微信支付
     * */
    private void getWXpay(){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderActivity.this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");//APP_ID固定值
        // Set before the request is sent so that code receiving the WeChat result can read it.
        Contains.WX_PAY_TYPE=1;
        PayReq reqs = new PayReq();
        // Each charge field is concatenated with an empty string, so a null field is sent as
        // "null".
        reqs.appId = rvo.getCharge().getAppid()+"";
        reqs.partnerId = rvo.getCharge().getPartnerid()+"";
        reqs.prepayId = rvo.getCharge().getPrepayid()+"";
        reqs.packageValue = "Sign=WXPay";
        reqs.nonceStr = rvo.getCharge().getNoncestr()+"";
        reqs.timeStamp = rvo.getCharge().getTimestamp()+"";
        reqs.sign = rvo.getCharge().getSign()+"";
        msgApi.sendReq(reqs);
        // The activity finishes right after handing the request to WeChat, so the payment outcome
        // is not handled here.
        finish();
    }
    /**
     * 调起支付宝支付功能
     * */
    private void getAlipayFun(final String info) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result
        // map to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                Map<String,String> result = alipay.payV2(info,true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Handles the Alipay result map; both outcomes finish this activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                // On success a fresh activity opens on the status 2 list, so the paid order is
                // shown there.
                Intent intent=new Intent().setClass(OrderActivity.this,OrderActivity.class);//刷新使用，待付款之前
                intent.putExtra("orderType","2");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(OrderActivity.this,"支付失败",Toast.LENGTH_LONG).show();
                finish();
            }
        };
    };
//申请退货的popuwindow
public void applyForReturnPopuwindow(final int items){
        // The popup stays open with nothing sent while the reason is empty.
        ArrayList<Object> views=Util.getPublicPopWindow(getWindow().getDecorView(),R.layout.layout_apply_for_returns);
        View popView=(View) views.get(0);
        final PopupWindow popupWindow=(PopupWindow)views.get(1);
    ZltxEditView returnReasonWrap=(ZltxEditView) popView.findViewById(R.id.returnReasonWrap);
    TextView noWrap=(TextView)popView.findViewById(R.id.noWrap);
    TextView yesWrap=(TextView)popView.findViewById(R.id.yesWrap);
    noWrap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    });
    yesWrap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(returnReasonWrap.getText())){//退货原因不能为空
                popupWindow.dismiss();
                // The reason text goes to applyForReturnToService together with the order
                // position.
                applyForReturnToService(items,returnReasonWrap.getText()+"");
            }
        }
    });
}

    /**
     * 领取红包的popuwindow
     * */
    private void getRedPacketPopuwindow(){
        // Built only from queryRedHandler; the close and claim views use this activity's onClick.
        ArrayList<Object> array=Util.getPublicPopWindow(OrderActivity.this,R.layout.layout_redpacket_popu);
        View popView=(View)array.get(0);
        redPacketWindow=(PopupWindow)array.get(1);
        ImageView closeView=(ImageView)popView.findViewById(R.id.closeView);
        closeView.setOnClickListener(this);
        robView=(ImageView)popView.findViewById(R.id.robView);
        robView.setOnClickListener(this);
        // The animation-list resource must be set first, because the AnimationDrawable cast below
        // reads the view's current drawable.
        robView.setImageResource(R.drawable.lottery_animlist);
        redPackteMoneyView=(TextView)popView.findViewById(R.id.redPackteMoneyView);
        animationDrawable = (AnimationDrawable) robView.getDrawable();
    }
    /**
     * 提交申请退货
     * */
    private void applyForReturnToService(int position,String returnReason){
        // orderItem is not set here because applyForReturnHandler does not touch any row.
        getMask();
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add(""+list.get(position).getOrderInfoId());
        data.add(""+list.get(position).getStoreId());
        data.add(""+returnReason);
        // Values follow the key order: member, order, store, then the return reason.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId","orderInfoId","storeId","returnGoodsReason"},data,"rgc/memberApplyReturnGoods",new ResultVo(),6,OrderActivity.this);
    }

    /**
     * 确认退货的popuwindow
     * */
    public void sureReturnPopuwindow(final int items){
        ArrayList<Object> views=Util.getPublicPopWindow(getWindow().getDecorView(),R.layout.layout_sure_return);
        View popView=(View) views.get(0);
        final PopupWindow popupWindow=(PopupWindow)views.get(1);
        MyEditView returnExpressNameWrap=(MyEditView) popView.findViewById(R.id.returnExpressNameWrap);
        MyEditView returnExpressNumberWrap=(MyEditView) popView.findViewById(R.id.returnExpressNumberWrap);
        TextView noWrap=(TextView)popView.findViewById(R.id.noWrap);
        TextView yesWrap=(TextView)popView.findViewById(R.id.yesWrap);
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the courier name and the tracking number are required; otherwise a message
                // is shown and the popup stays open.
                if (!TextUtils.isEmpty(returnExpressNameWrap.getText())&&!TextUtils.isEmpty(returnExpressNumberWrap.getText())){//退货信息不能为空
                    popupWindow.dismiss();
                    sureForReturnToService(items,returnExpressNameWrap.getText()+"",returnExpressNumberWrap.getText()+"");
                }else {
                    Toast.makeText(OrderActivity.this,"退货信息不能为空",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * 确认退货网络请求
     * */
    private void sureForReturnToService(int position,String expressName,String expressNunber){
        // Stored so sureForReturnHandler can update this row when the response arrives.
        orderItem=position;
        getMask();
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+Contains.member.getMemberId());
        data.add(""+list.get(position).getOrderInfoId());
        data.add(""+list.get(position).getStoreId());
        data.add(""+expressName);
        data.add(""+expressNunber);
        // Values follow the key order: member, order, store, courier name, tracking number.
        OkHttpUtil.activityObjHttpService(new String[]{"memberId","orderInfoId","storeId","returnGoodsExpressName","returnGoodsExpressON"},data,"rgc/memberSubmitReturnGoods",new ResultVo(),7,OrderActivity.this);
    }
    @Override
    protected void onDestroy() {
        // Releases view and data references; the handlers that check isDestroyed skip any response
        // that arrives afterwards.
        super.onDestroy();
        titleWrap=null;
        orderListFa=null;
        orderList=null;
        returnWrap=null;
        intent=null;
        loadingWrap=null;
        ovo=null;
        noHadWrap=null;
        oa=null;
        list=null;
        rvo=null;
        dialog=null;
        redPacketWindow=null;
        robView=null;
        redPackteMoneyView=null;
        animationDrawable=null;
    }

    class OnreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView>{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same reset as onActivityResult: page 1, no page response, no adapter, empty list,
            // then a new load.
            pageNumber=1;
            ovo=null;
            if (oa!=null){
                oa=null;
                orderList.setAdapter(null);
            }
            if (list!=null&&list.size()!=0){
                list.clear();
            }
            loadData();
        }

        /**
         * Left empty because pull-up loading is disabled in initView; paging is driven by
         * ScrollOnBt.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    }
    class ScrollOnBt implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The top-of-list branch has no effect.
            if (firstVisibleItem==0){
                View firstVisibleItemView=orderList.getChildAt(0);
                if (firstVisibleItemView!=null&&firstVisibleItemView.getTop()==0){
                }
            }else if (firstVisibleItem+visibleItemCount==totalItemCount){//滑到底部时加载更多
                View lastVisibleItemView= orderList.getChildAt(orderList.getChildCount()-1);
                if (lastVisibleItemView!=null&&lastVisibleItemView.getBottom()==orderList.getHeight()){
                    if (!isLoading){
                        loadingMore();
                    }
                }
            }
        }
    }
}
