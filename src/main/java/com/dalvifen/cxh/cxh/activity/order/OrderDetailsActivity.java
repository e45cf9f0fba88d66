/*
 * An Android screen that shows one order's details. The order id comes from the launching intent,
 * and onCreate calls initView then loadData. loadData shows a loading dialog and asks the server
 * for the order and its goods with request code 1. resultOnActivity keeps the parsed
 * OrderDetailsVo in odvo and posts either 1 or 404 to orderDetailsHandler. The handler closes the
 * dialog and then either fills the text fields and goods list from odvo or shows a no-network
 * toast. The logistics button opens another screen for the same order id, and onDestroy drops
 * every view and data reference.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.SureOrderGoodsListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.OrderDetailsVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailsActivity extends BaseActivity {

    //主布局的返回按钮
    private LinearLayout returnWrap;

    //商品列表
    private NmoreListView goodsList;
    //查看物流信息
    private TextView logisticsInquiryWrap;

    private Intent intent;

    /**
     * Set only from the "orderInfoId" intent extra. It stays null when that extra is missing,
     * which makes loadData close the screen.
     */
    private String orderInfoId;

    /**
     * Written by resultOnActivity and read later by the handler and by the logistics click, so the
     * last server reply is what every later step uses.
     */
    private OrderDetailsVo odvo;

    /**
     * Created by getMask and dismissed by orderDetailsHandler, so getMask has to run before the
     * request whose reply the handler handles.
     */
    private Dialog dialog;

    //下单时间
    private TextView orderCreatTime;

    //订单编号
    private TextView orderNumber;
    //订单状态
    private TextView orderState;
    //收货人姓名
    private TextView consigneeNameWrap;
    //收货人电话
    private TextView tellWrap;
    //收货人详细地址
    private TextView detailedAddress;
    //是否开发票
    private TextView invoiceInfo;
    //备注信息
    private TextView remarkWrap;
    //运费
    private TextView freightAmount;
    //商品总价
    private TextView totalMoney;
    //实付款
    private TextView priceCount;

    //支付时间
    private RelativeLayout payTimeWrap;
    /**
     * Shown only for statuses 2 to 5, together with payTimeWrap.
     */
    private TextView payTimeView;
    //发货时间
    private RelativeLayout orderSendTimeWrap;
    /**
     * Shown only for statuses 3 to 5, together with orderSendTimeWrap.
     */
    private TextView orderSendTime;
    //完成时间
    private RelativeLayout orderFinishTimeWrap;
    /**
     * Shown only for statuses 4 and 5, together with orderFinishTimeWrap.
     */
    private TextView orderFinishTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // initView must run first, because it reads orderInfoId from the intent and loadData
        // checks that value.
        initView();
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        goodsList = (NmoreListView) findViewById(R.id.goodsList);
        //设置 scrollview加载的时候列表不主动抢焦点
        goodsList.setFocusable(false);
        logisticsInquiryWrap = (TextView) findViewById(R.id.logisticsInquiryWrap);
        orderNumber = (TextView) findViewById(R.id.orderNumber);
        orderState = (TextView) findViewById(R.id.orderState);
        consigneeNameWrap = (TextView) findViewById(R.id.consigneeNameWrap);
        tellWrap = (TextView) findViewById(R.id.tellWrap);
        detailedAddress = (TextView) findViewById(R.id.detailedAddress);
        remarkWrap = (TextView) findViewById(R.id.remarkWrap);
        orderCreatTime = (TextView) findViewById(R.id.orderCreatTime);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        priceCount = (TextView) findViewById(R.id.priceCount);
        invoiceInfo = (TextView) findViewById(R.id.invoiceInfo);
        freightAmount = (TextView) findViewById(R.id.freightAmount);


        logisticsInquiryWrap.setOnClickListener(this);
        payTimeWrap = (RelativeLayout) findViewById(R.id.payTimeWrap);
        payTimeView = (TextView) findViewById(R.id.payTimeView);
        orderSendTimeWrap = (RelativeLayout) findViewById(R.id.orderSendTimeWrap);
        orderSendTime = (TextView) findViewById(R.id.orderSendTime);
        orderFinishTimeWrap = (RelativeLayout) findViewById(R.id.orderFinishTimeWrap);
        orderFinishTime = (TextView) findViewById(R.id.orderFinishTime);

        intent = getIntent();
        // Reads the extra only when it is present and not null, so orderInfoId keeps its null
        // default otherwise.
        if (intent != null && intent.hasExtra("orderInfoId") && intent.getStringExtra("orderInfoId") != null) {
            orderInfoId = intent.getStringExtra("orderInfoId");
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // An empty id and the literal text "null" both count as missing. In that case the screen
        // finishes without sending a request.
        if (orderInfoId != null && !orderInfoId.equals("") && !orderInfoId.equals("null")) {
            // Creates the dialog before the request goes out, so that orderDetailsHandler has a
            // dialog to dismiss.
            getMask();
            queryOrderDetailsFromService();
        } else {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap:
                this.finish();
                break;
            case R.id.logisticsInquiryWrap:
                Intent logisticsIntent = new Intent().setClass(OrderDetailsActivity.this, LogisticsInquiryActivity.class);
                // Uses the id from the loaded odvo, not the intent extra, and appends "" to turn
                // it into a String extra.
                logisticsIntent.putExtra("orderInfoId", odvo.getOrderInfoId() + "");
                startActivity(logisticsIntent);
                break;
            default:
                break;

        }
    }

    /**
     * 请求服务器数据
     */
    private void queryOrderDetailsFromService() {
        // Parameter values match the names array by position, so "orderInfoId" pairs with
        // data.get(0).
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + orderInfoId);
        // The request code 1 given here is the code that resultOnActivity checks before it handles
        // a reply.
        OkHttpUtil.activityObjHttpServiceGet(
                new String[]{"orderInfoId"}, data, "queryOrder/queryOrderDetailsInfoAndGoods",
                new OrderDetailsVo(), 1, OrderDetailsActivity.this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Replies with any other code are ignored here, which leaves the dialog in place.
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                odvo = (OrderDetailsVo) obj;
                // A reply with no goods counts as a failure as well. For example, an order whose
                // getOrderAndGoods() is empty posts 404 and shows the no-network toast.
                if (odvo != null && odvo.getOrderAndGoods() != null && odvo.getOrderAndGoods().size() > 0) {
                    msg.what = 1;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // The view updates happen in handleMessage, on the thread the Handler was created on,
            // not in this callback.
            orderDetailsHandler.sendMessage(msg);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which here is the
     * thread building the activity. What 1 means load succeeded and what 404 means no data.
     */
    Handler orderDetailsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for both outcomes before any view is touched.
            dialog.dismiss();
            if (msg.what == 1) {
                insertOrderDetails();
                // Runs only after a what of 1, which guarantees the goods list is non-null and not
                // empty.
                insertGoodsListInUi(odvo.getOrderAndGoods());
            } else if (msg.what == 404) {
                Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void insertOrderDetails() {
        //加载订单编号
        orderNumber.setText("订单号：" + odvo.getOrderSN());
        //订单状态（根据状态值显示不同的状态信息）
        switch (odvo.getOrderStatu()) {
            case 1:
                orderState.setText("待付款");
                //是否显示查看物流按钮
                logisticsInquiryWrap.setVisibility(View.GONE);
                break;
            case 2:
                orderState.setText("待发货");
                //是否显示查看物流按钮
                logisticsInquiryWrap.setVisibility(View.GONE);
                //支付时间（有就显示没有就不显示）；
                payTimeWrap.setVisibility(View.VISIBLE);
                payTimeView.setText(odvo.getPaymentTime());
                break;
            case 3:
                orderState.setText("待收货");
                logisticsInquiryWrap.setVisibility(View.VISIBLE);
                //支付时间（有就显示没有就不显示）；
                payTimeWrap.setVisibility(View.VISIBLE);
                payTimeView.setText(odvo.getPaymentTime() + "");
                orderSendTimeWrap.setVisibility(View.VISIBLE);
                orderSendTime.setText(odvo.getDeliverTime() + "");
                break;
            case 4:
                orderState.setText("待评价");
                logisticsInquiryWrap.setVisibility(View.VISIBLE);
                //支付时间（有就显示没有就不显示）；
                payTimeWrap.setVisibility(View.VISIBLE);
                payTimeView.setText(odvo.getPaymentTime() + "");
                orderSendTimeWrap.setVisibility(View.VISIBLE);
                orderSendTime.setText(odvo.getDeliverTime() + "");
                //完成时间（有就显示没有就不显示）；
                orderFinishTimeWrap.setVisibility(View.VISIBLE);
                orderFinishTime.setText(odvo.getReceiptTime() + "");
                break;
            case 5:
                orderState.setText("已完成");
                logisticsInquiryWrap.setVisibility(View.VISIBLE);
                //支付时间（有就显示没有就不显示）；
                payTimeWrap.setVisibility(View.VISIBLE);
                payTimeView.setText(odvo.getPaymentTime() + "");
                orderSendTimeWrap.setVisibility(View.VISIBLE);
                orderSendTime.setText(odvo.getDeliverTime() + "");
                //完成时间（有就显示没有就不显示）；
                orderFinishTimeWrap.setVisibility(View.VISIBLE);
                orderFinishTime.setText(odvo.getReceiptTime() + "");
                break;
        }
        //收货人地址
        detailedAddress.setText(odvo.getShipaddress() + "");
        //商品总价
        totalMoney.setText("￥" + odvo.getOrderPrice());
        //实付款
        priceCount.setText("实付款：￥" + odvo.getOrderPrice());
        //下单时间
        orderCreatTime.setText(odvo.getAddTime() + "");

        //是否开发票（判断是否为空）
        if (odvo.getInvoiceName() != null && odvo.getInvoiceType() != 0) {
            //1个人，其他为企业
            if (odvo.getInvoiceType() == 1) {
                invoiceInfo.setText("个人-" + odvo.getInvoiceName());
            } else {
                invoiceInfo.setText("企业-" + odvo.getInvoiceName());
            }
        }

        //备注信息
        if (odvo.getPayMessage() != null && !odvo.getPayMessage().equals("")) {
            remarkWrap.setText(odvo.getPayMessage() + "");
        }

        //收货人手机号
        tellWrap.setText(odvo.getTel() + "");

        //收货人姓名
        consigneeNameWrap.setText(odvo.getShippName() + "");

        //抵扣运费和不抵扣运费
        if (odvo.getOrderWhetherExemptionFromPostage() == 1) {
            freightAmount.setText("运费：￥0.00");
        } else if (odvo.getOrderWhetherExemptionFromPostage() == 2) {
            freightAmount.setText("运费：￥" + odvo.getOrderSumFreight());
        } else {
            freightAmount.setText("运费：￥0.00");
        }

    }

    //加载商品列表（ui线程内）
    private void insertGoodsListInUi(ArrayList<GoodsEntity> list) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // Each map's keys are the names that SureOrderGoodsListApater reads. An empty list
        // produces an empty adapter.
        for (int x = 0; x < list.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            //商品图片
            hs.put("goodsImg", list.get(x).getGoodPic() + "");
            //判断是否是批发商品
            if (list.get(x).getRetailOrWholesaleFlag() == 2) {
                String str = "<font color='#FF0000'>[批发商品]</font>" + list.get(x).getGoodInfoName();
                hs.put("goodsName", str);
                hs.put("goodsPrice", "￥" + list.get(x).getGoodsMemberPrice());
            } else {
                //商品名称（商品价格）
                hs.put("goodsName", list.get(x).getGoodInfoName() + "");
                hs.put("goodsPrice", "￥" + list.get(x).getGoodsPrice());
            }

            //商品份量（件，箱等）
            hs.put("specifications", "/" + list.get(x).getGoodUnit());
            //商品数量
            hs.put("orderGoodsNum", "x" + list.get(x).getGoodsCount());
            data.add(hs);
        }
        SureOrderGoodsListApater ga = new SureOrderGoodsListApater(OrderDetailsActivity.this, data);
        // goodsList has focus turned off in initView, so setting this adapter does not pull focus
        // from the surrounding scroll view.
        goodsList.setAdapter(ga);
    }

    /**
     * 显示加载遮罩
     */
    public void getMask() {
        // Util.getMask returns an indexable result, and position 1 holds the Dialog that is kept
        // for dismissal.
        dialog = (Dialog) Util.getMask(OrderDetailsActivity.this, R.layout.layout_loading).get(1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every view and data reference once the activity is destroyed.
        returnWrap = null;
        goodsList = null;
        logisticsInquiryWrap = null;
        intent = null;
        orderInfoId = null;
        odvo = null;
        dialog = null;

        //下单时间
        orderCreatTime = null;
        //订单编号
        orderNumber = null;
        //订单状态
        orderState = null;
        //收货人姓名
        consigneeNameWrap = null;
        //收货人电话
        tellWrap = null;
        //收货人详细地址
        detailedAddress = null;
        //是否开发票
        invoiceInfo = null;
        //备注信息
        remarkWrap = null;
        //商品总价
        totalMoney = null;
        //实付款
        priceCount = null;
        //运费
        freightAmount = null;
        //支付时间
        payTimeWrap = null;
        payTimeView = null;
        orderSendTimeWrap = null;
        orderSendTime = null;
        orderFinishTimeWrap = null;
        orderFinishTime = null;
    }
}
