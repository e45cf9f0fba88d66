/*
 * Runs the order confirmation screen, where the member sees the selected cart goods and then
 * places and pays for the order. onResume starts a chain of requests: first the addresses and the
 * balance, then the per-store freight for the chosen address, then the cart. The screen then shows
 * each store's selected goods with a subtotal, a freight line and a grand total. Every request
 * goes through OkHttpUtil with a numeric code, and resultOnActivity turns that code into a Message
 * for one of several Handlers, so the UI is changed in handleMessage. Submitting checks delivery
 * areas, opens a payment popup, posts the order and hands the returned charge to the WeChat or
 * Alipay SDK.
 */
package com.dalvifen.cxh.cxh.activity.order;

import android.app.Dialog;
import android.content.Intent;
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

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.SureOrderStoreApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.AddressEntity;
import com.dalvifen.cxh.cxh.entity.CartVo;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.PayResult;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyEditView;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class SureOrderActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_order);
        // initView must run after setContentView, because every findViewById call resolves against
        // the inflated activity_sure_order layout and returns null before it.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) this.findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        goodsListView = (NmoreListView) this.findViewById(R.id.goodsList);
        goodsListView.setFocusable(false);
        addressWrap = (RelativeLayout) this.findViewById(R.id.addressWrap);
        addressWrap.setOnClickListener(this);
        paySubmit = (TextView) this.findViewById(R.id.paySubmit);
        paySubmit.setOnClickListener(this);
        consigneeNameWrap = (TextView) this.findViewById(R.id.consigneeNameWrap);
        tellWrap = (TextView) this.findViewById(R.id.tellWrap);
        detailedAddress = (TextView) this.findViewById(R.id.detailedAddress);
        totalMoney = (TextView) this.findViewById(R.id.totalMoney);
        remarksWrap = (MyEditView) this.findViewById(R.id.remarksWrap);
        invoiceInfoWrap = (RelativeLayout) this.findViewById(R.id.invoiceInfoWrap);
        invoiceInfoWrap.setOnClickListener(this);
        addNewAddressWrap = (TextView) this.findViewById(R.id.addNewAddressWrap);
        addNewAddressWrap.setOnClickListener(this);
        invoiceInfoText = (TextView) this.findViewById(R.id.invoiceInfoText);
        priceCount = (TextView) this.findViewById(R.id.priceCount);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The cart is fetched only for a logged-in member (memberId nonzero). In the shown code
        // this runs as the last step of the onResume chain, called from freightHandler once the
        // freight reply is handled.
        if (Contains.member != null && Contains.member.getMemberId() != 0) {
            queryCartFromService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Contains.member != null && Contains.member.getMemberId() != 0) {
            // The old address list is dropped before refetching. Until the reply arrives, the
            // paySubmit check sees no address and shows the empty-address toast instead of paying
            // against stale data.
            if (addresslist != null && addresslist.size() > 0) {
                addresslist.clear();
                addresslist = null;
            }
            // getMask shows the loading dialog for the whole chain. addressHandler dismisses it
            // when there is no address or the request fails; otherwise cateHandler dismisses it
            // after the cart arrives.
            getMask();
            // Runs on every resume, so returning from the address screens picks up the new or
            // changed address and re-prices freight for it.
            queryAddressFromService();
            queryBalanceFromService();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                this.finish();
                break;
            case R.id.addressWrap:
                Intent addressIntent = new Intent().setClass(SureOrderActivity.this, AddressManagementActivity.class);
                // The selected address is not passed back here; this screen reloads the list in
                // onResume and picks the default entry again.
                addressIntent.putExtra("activity", "sureOrder");
                startActivity(addressIntent);
                break;
            case R.id.addNewAddressWrap:
                Intent addAddressIntent = new Intent().setClass(this, AddAddressActivity.class);
                startActivity(addAddressIntent);
                break;
            case R.id.invoiceInfoWrap:
                Toast.makeText(this, "暂时还不提供发票服务呢", Toast.LENGTH_LONG).show();
                break;
            case R.id.paySubmit:
                // An order needs at least one loaded address. isSalesAreaOk must pass before the
                // payment popup opens.
                if (addresslist != null && addresslist.size() > 0) {
                    if (isSalesAreaOk()) {
                        toPayPopuwindow();
                    }
                } else {
                    Toast.makeText(this, "收货地址不能为空呀", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 规定哥哥商品配送范围以及查看哪些商品不能配送至目前选择的收货地址
     */
    private boolean isSalesAreaOk() {
        // Checks every selected good (checkOrCance == 1) against the address at addressPosition.
        // getTag picks the level: 1 compares county, 2 city and 3 province, and any other tag adds
        // no restriction. The first mismatch opens cennelOrderPopuwindow, whose buttons both
        // finish the screen, and returns false. For example, a tag-2 good whose city text differs
        // from the address city blocks the order.
        for (int x = 0; x < cvo.size(); x++) {
            for (int y = 0; y < cvo.get(x).getShoppingCarInfoGroupByStoreId().size(); y++) {
                if (cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getCheckOrCance() == 1) {
                    switch (cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getTag()) {
                        case 1:
                            //判断配送地区
                            String county = "" + cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getCountyText();
                            if (!county.equals(addresslist.get(addressPosition).getCounty())) {
                                cennelOrderPopuwindow("商品[" + cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getGoodInfoName() + "]仅限" + county + "内配送，请重新编辑购物车后下单！");
                                return false;
                            }
                            break;
                        case 2:
                            //判断配送地区
                            String city = "" + cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getCityText();
                            if (!city.equals(addresslist.get(addressPosition).getCity())) {
                                cennelOrderPopuwindow("商品[" + cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getGoodInfoName() + "]仅限" + city + "内配送，请重新编辑购物车后下单！");
                                return false;
                            }
                            break;
                        case 3:
                            //判断配送地区
                            String pro = "" + cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getProvinceText();
                            if (!pro.equals(addresslist.get(addressPosition).getProvince())) {
                                cennelOrderPopuwindow("商品[" + cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getGoodInfoName() + "]仅限" + pro + "内配送，请重新编辑购物车后下单！");
                                return false;
                            }
                            break;
                    }
                }
            }
        }
        return true;
    }

    //到购物车
    private LinkedList<CartVo> cvo;

    //查询购物车
    private void queryCartFromService() {
        // The TypeToken captures the generic LinkedList<CartVo> type so the JSON reply can be
        // parsed into typed entries. Request code 1 routes the reply to the cart branch of
        // resultOnActivity.
        Type type = new TypeToken<LinkedList<CartVo>>() {
        }.getType();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        OkHttpUtil.activityListHttpServiceGet(new String[]{"memberId"}, data, "gwc/queryGoodsShoppingCar", type, 1, this);
    }

    /**
     * Member addresses from the code-2 reply. addressPosition indexes into this list.
     */
    private LinkedList<AddressEntity> addresslist;

    //查询收货地址
    private void queryAddressFromService() {
        Type type = new TypeToken<LinkedList<AddressEntity>>() {
        }.getType();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        // Request code 2; its reply reaches addressHandler, which starts the freight query.
        OkHttpUtil.activityListHttpServiceGet(new String[]{"memberId"}, data, "shipaddress/queryAddress", type, 2, this);
    }

    //查询运费
    private void queryFreightFromServiceFc(String shipaddressId) {
        // Freight depends on both member and address, so it is queried again each time an address
        // is chosen. Request code 5 routes the reply to freightHandler.
        Type type = new TypeToken<LinkedList<FreightForStoreAndMemberVo>>() {
        }.getType();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        data.add("" + shipaddressId);
        OkHttpUtil.activityListHttpServiceGet(new String[]{"memberId", "shipaddressId"}, data, "addOrder/queryFreight", type, 5, this);
    }

    //下订单
    private void submitOrderToService() {
        // Values are matched to the key array by position, so this add order must stay in step
        // with the names in the activityObjHttpService calls below. Platform is sent as the fixed
        // "1".
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        data.add("" + shipaddressId);
        data.add("1");
        // The total is recomputed here from cvo and ffsamList, so it includes freight and is the
        // same figure the UI shows.
        data.add("" + getTotalPrice());
        data.add("" + remarksWrap.getText());
        // The two invoice slots are filled from invoiceInfoText, and both are left empty when it
        // reads the no-invoice text.
        if (!invoiceInfoText.getText().toString().equals("不开发票")) {
            String invoiceInfos = invoiceInfoText.getText().toString();
            data.add("" + invoiceInfos.indexOf(3, invoiceInfos.length()));
            data.add("" + invoiceInfos.indexOf(0, 2));
        } else {
            data.add("");
            data.add("");
        }
        data.add("" + payType);
        Gson gson = new Gson();
        // jsonFreight is ffsamList serialized by Gson. The field names of
        // FreightForStoreAndMemberVo become the JSON keys the server receives.
        String jsons = gson.toJson(ffsamList);
        data.add("" + jsons);
        // balanceStatu is "Y" only when the member ticked balance deduction in the payment popup
        // (blanceUseTag == 1).
        if (blanceUseTag == 1) {
            data.add("Y");
        } else {
            data.add("");
        }
        // Both pay types post the same keys to the same endpoint, and only the result code differs
        // (3 for WeChat, 4 for Alipay). resultOnActivity maps both the same way. For any other
        // payType nothing is sent.
        if (payType == 1) {
            OkHttpUtil.activityObjHttpService(new String[]{"memberId", "shipaddressId", "platform", "moblieSumPrice", "payMessage",
                    "invoiceName", "invoiceType", "payType", "jsonFreight", "balanceStatu"}, data, "addOrder/addOrderInfo", new ResultVo(), 3, this);
        } else if (payType == 2) {
            OkHttpUtil.activityObjHttpService(new String[]{"memberId", "shipaddressId", "platform", "moblieSumPrice", "payMessage",
                    "invoiceName", "invoiceType", "payType", "jsonFreight", "balanceStatu"}, data, "addOrder/addOrderInfo", new ResultVo(), 4, this);
        }
    }

    /**
     * Balance reply from request code 6. toPayPopuwindow reads getMemberBalance from it to offer
     * deduction.
     */
    private ResultVo blanceVo;

    //查询余额
    private void queryBalanceFromService() {
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        // Request code 6; unlike the other codes its reply is only stored and not routed to a
        // Handler.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId"}, data, "memberBalance/getMemberBalanceByMemberId", new ResultVo(), 6, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                // Unchecked cast: the object has the type passed via the TypeToken in
                // queryCartFromService.
                cvo = (LinkedList<CartVo>) obj;
                if (cvo != null && cvo.size() > 0) {
                    msg.what = 1;
                } else if (cvo != null && cvo.size() == 0) {
                    msg.what = 2;
                } else if (cvo != null) {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            cateHandler.sendMessage(msg);
        } else if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                addresslist = (LinkedList<AddressEntity>) obj;
                if (addresslist != null && addresslist.size() > 0) {
                    msg.what = 1;
                } else if (addresslist != null && addresslist.size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            addressHandler.sendMessage(msg);
        } else if (code == 3) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // Checks run top to bottom on the server's success string. "success" with a charge
                // gives 1 (go to payment); "success" without a charge gives 12 (nothing left to
                // pay online). Each other known status has its own code, and anything else is 404.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success") && rvo.getCharge() != null) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success") && rvo.getCharge() == null) {
                    msg.what = 12;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 3;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("sumPriceDifferent")) {
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("orderRepeat")) {
                    msg.what = 6;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("underStock") && rvo.getUnderStockGoodsInfo() != null) {
                    msg.what = 5;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("underStock") && rvo.getCharge() == null) {
                    msg.what = 7;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("jsonFreightIsNotJson")) {
                    msg.what = 8;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("jsonFreightIsNotExist")) {
                    msg.what = 9;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("tagNot")) {
                    msg.what = 10;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("balanceNull")) {
                    msg.what = 11;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            // submitOrderHandler reads rvo, which is assigned just above, for the charge, the
            // order SN and the out-of-stock goods.
            submitOrderHandler.sendMessage(msg);
        } else if (code == 4) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                // Same mapping as code 3, so both pay types share one set of outcome messages.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success") && rvo.getCharge() != null) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success") && rvo.getCharge() == null) {
                    msg.what = 12;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 3;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("sumPriceDifferent")) {
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("orderRepeat")) {
                    msg.what = 6;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("underStock") && rvo.getUnderStockGoodsInfo() != null) {
                    msg.what = 5;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("underStock") && rvo.getCharge() == null) {
                    msg.what = 7;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("jsonFreightIsNotJson")) {
                    msg.what = 8;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("jsonFreightIsNotExist")) {
                    msg.what = 9;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("tagNot")) {
                    msg.what = 10;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("balanceNull")) {
                    msg.what = 11;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            submitOrderHandler.sendMessage(msg);
        } else if (code == 5) {
            Message msg = new Message();
            if (obj != null) {
                // An empty freight list (what 2) still leads on to the cart load;
                // insertGoodsListInUi then shows zero freight for every store.
                ffsamList = (LinkedList<FreightForStoreAndMemberVo>) obj;
                if (ffsamList != null && ffsamList.size() > 0) {
                    msg.what = 1;
                } else if (ffsamList != null && ffsamList.size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            freightHandler.sendMessage(msg);
        } else if (code == 6) {
            Message msg = new Message();
            if (obj != null) {
                // A reply with any non-null success string counts as loaded. The balance itself is
                // read later through getMemberBalance.
                blanceVo = (ResultVo) obj;
                if (blanceVo != null && blanceVo.getSuccess() != null) {
                    msg.what = 1;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
        }
    }

    private LinearLayout returnWrap;//返回
    private NmoreListView goodsListView;//商品列表
    private RelativeLayout addressWrap;//收货地址
    private TextView paySubmit;//提交订单
    private TextView consigneeNameWrap;//收货人字符串
    private TextView tellWrap;//收货电话
    private TextView detailedAddress;//具体收货地址
    private TextView totalMoney;//总计费用
    private TextView priceCount;//实付款总计
    private MyEditView remarksWrap;//卖家留言
    private RelativeLayout invoiceInfoWrap;//发票信息
    private TextView addNewAddressWrap;//新增收货地址
    private TextView invoiceInfoText;//发票信息描述文字

    /**
     * Balance deduction flag: 1 means deduct, and 2 (the default) means do not. toPayPopuwindow
     * resets it on every open.
     */
    private int blanceUseTag = 2;

    //填充店铺商品数据
    private void insertGoodsListInUi() {
        // Builds one adapter row per store that has at least one selected good. A row holds the
        // store name, the goods list, a subtotal text and a freight text. Stores with nothing
        // selected are skipped entirely, but the index x into ffsamList still counts them.
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < cvo.size(); x++) {
            if (storeIsHadGoodsSelected(cvo.get(x).getShoppingCarInfoGroupByStoreId())) {
                HashMap<String, Object> hs = new HashMap<String, Object>();
                hs.put("storeNameView", "" + cvo.get(x).getStoreInfo().getStoreName());
                hs.put("goodsList", cvo.get(x).getShoppingCarInfoGroupByStoreId());

                // The subtotal is formatted to two decimals and parsed back to a Double, so the
                // text uses Double.toString. For example, "25.00" is shown as "小计：￥25.0".
                Double xiaoji = Double.parseDouble(getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()));
                hs.put("storeGoodsPrice" , "小计：￥"+xiaoji);

                // The freight entry is matched to the store by position x in cvo, not by storeId,
                // so both lists must come back in the same store order.
                if (ffsamList != null && ffsamList.size() != 0 && ffsamList.size() > x && ffsamList.get(x) != null) {
                    // Exemption mode 1 shows the computed freight, or 0.0 when the server sent
                    // none.
                    if (ffsamList.get(x).getWhetherExemptionFromPostage() == 1) {
                        if (ffsamList.get(x).getMemberSubmitOrderSumFreight() != null) {
                            hs.put("freightLipsView", "运费：" + ffsamList.get(x).getMemberSubmitOrderSumFreight() + "元");
                        } else {
                            hs.put("freightLipsView", "运费：0.0元");
                        }
                    } else if(ffsamList.get(x).getWhetherExemptionFromPostage() ==2){
                        if (xiaoji >= ffsamList.get(x).getSpecifiedAmountExemptionFromPostage()) {
                            if (ffsamList.get(x).getMemberSubmitOrderSumFreight() != null) {
                                hs.put("freightLipsView", "运费：" + ffsamList.get(x).getMemberSubmitOrderSumFreight() + "元");
                            } else {
                                hs.put("freightLipsView", "运费：0.0元");
                            }
                        } else {
                            hs.put("freightLipsView", "运费：" + ffsamList.get(x).getMemberSubmitOrderSumFreight() + "元");
                        }
                    } else {
                        hs.put("freightLipsView", "运费：" + ffsamList.get(x).getMemberSubmitOrderSumFreight() + "元");
                    }
                } else {
                    hs.put("freightLipsView", "运费：0.0元");
                }
                data.add(hs);
            }
        }
        // The adapter is rebuilt on every call, so reloading the cart fully replaces the list
        // contents.
        SureOrderStoreApater sosa = new SureOrderStoreApater(this, data);
        goodsListView.setAdapter(sosa);
        // Both total labels use getTotalPrice, which adds freight, so they can differ from the sum
        // of the subtotals shown above them.
        totalMoney.setText("￥" + getTotalPrice());
        priceCount.setText("实付款：￥" + getTotalPrice());
    }

    //判断店铺是否有商品被选中
    private boolean storeIsHadGoodsSelected(ArrayList<GoodsEntity> goodsList) {
        // A null or empty goods list counts as having nothing selected.
        if (goodsList != null && goodsList.size() > 0) {
            for (int x = 0; x < goodsList.size(); x++) {
                if (goodsList.get(x).getCheckOrCance() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    //查询小计价格
    private String getXiaoJiPrice(ArrayList<GoodsEntity> goodsList){
        // The pattern keeps exactly two decimals with no grouping, and Locale.US forces '.' as the
        // separator. Without it, locales that use ',' would produce text that Double.parseDouble
        // in the callers cannot read.
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        double totalMoney = 0;
        for (int x = 0; x < goodsList.size(); x++) {
            if (goodsList.get(x).getCheckOrCance() == 1) {
                double price = 0.0;
                // A retail/wholesale flag of 1 selects getGoodsPrice; any other value uses
                // getGoodsMemberPrice.
                if(goodsList.get(x).getRetailOrWholesaleFlag() == 1){//零售价
                    price = goodsList.get(x).getGoodsPrice();
                } else {//会员价
                    price = goodsList.get(x).getGoodsMemberPrice();
                }
                // Each line is price times count. For example, 12.5 × 2 gives 25.0; two such lines
                // give 50.0, which is returned as "50.00". Only checked goods count.
                BigDecimal a = new BigDecimal(price);
                BigDecimal b = new BigDecimal(goodsList.get(x).getGoodsCount());
                double oneTatalGoods = Double.parseDouble("" + a.multiply(b));
                totalMoney += oneTatalGoods;
            } else {
                totalMoney += 0d;
            }
        }
        return df.format(totalMoney);
    }

    //计算商品总价
    private String getTotalPrice() {
        // Sum over stores with a selected good, adding each store's subtotal plus its freight
        // entry at the same index when present. For example, subtotals 50.00 and 30.00 with
        // freights 8.0 and null give "88.00".
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        double totalMoney = 0d;
        for (int x = 0; x < cvo.size(); x++) {
            if (storeIsHadGoodsSelected(cvo.get(x).getShoppingCarInfoGroupByStoreId())) {
                totalMoney+= Double.parseDouble(getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()));
                if (ffsamList != null && ffsamList.size() > x && ffsamList.get(x) != null && ffsamList.get(x).getMemberSubmitOrderSumFreight() != null) {
                    totalMoney += ffsamList.get(x).getMemberSubmitOrderSumFreight();
                }
            }
        }
        return df.format(totalMoney);
    }

    //Post数据
    private String shipaddressId;//地址Id

    /**
     * Amount still to pay after balance deduction; it goes negative when the balance exceeds the
     * total. For example, 100.00 − 30.5 gives 69.5, and 20.00 − 50 gives −30.0, which the popup
     * shows as ￥0.00.
     */
    private Double getDeductibleAf(Double total, Double blance) {
        BigDecimal a = new BigDecimal(total);
        BigDecimal b = new BigDecimal(blance);
        return a.subtract(b).doubleValue();
    }

    /**
     * Current loading dialog. Each getMask call replaces it, and the handlers dismiss whichever
     * instance is current.
     */
    private Dialog dialog;

    //购物车商品数量刷新
    private void repeatCartNumFc() {
        // Subtracts the counts of all selected goods from the global cart badge count. For
        // example, selected counts 2 and 3 take a cartNum of 10 down to 5. It runs once per order
        // outcome that consumes the cart (what 1, 7 and 12).
        int num = 0;
        for (int x = 0; x < cvo.size(); x++) {
            for (int y = 0; y < cvo.get(x).getShoppingCarInfoGroupByStoreId().size(); y++) {
                if (cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getCheckOrCance() == 1) {
                    num += cvo.get(x).getShoppingCarInfoGroupByStoreId().get(y).getGoodsCount();
                }
            }
        }
        Contains.cartNum = Contains.cartNum - num;
    }

    /**
     * Handles the address reply. With addresses, it fills the header and continues the chain with
     * the freight query, leaving the dialog open. With none, or on failure, it shows the
     * add-address entry and dismisses the dialog, and the freight and cart are not loaded.
     */
    Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after onDestroy has nulled the view fields, so each handler
            // returns early once the activity is destroyed.
            if (isDestroyed()) return;
            if (msg.what == 1) {
                addressWrap.setVisibility(View.VISIBLE);//收货地址
                addNewAddressWrap.setVisibility(View.GONE);//新增收货地址
                initAddressUi();
                //计算运费列表
                queryFreightFromServiceFc(shipaddressId);
            } else if (msg.what == 2) {
                dialog.dismiss();
                addressWrap.setVisibility(View.GONE);//收货地址
                addNewAddressWrap.setVisibility(View.VISIBLE);//新增收货地址
            } else if (msg.what == 404) {
                dialog.dismiss();
                addressWrap.setVisibility(View.GONE);//收货地址
                addNewAddressWrap.setVisibility(View.VISIBLE);//新增收货地址
                Toast.makeText(SureOrderActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Per-store freight from the code-5 reply. It is shown per store, added to totals and sent
     * back to the server as jsonFreight.
     */
    private LinkedList<FreightForStoreAndMemberVo> ffsamList;//运费列表

    /**
     * Whatever the freight outcome, it ends by loading the cart, which renders prices and closes
     * the loading dialog. A failed freight query therefore still shows the goods, with zero
     * freight.
     */
    private Handler freightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (msg.what == 1) {

            } else if (msg.what == 2) {
            } else if (msg.what == 404) {
                Toast.makeText(SureOrderActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            loadData();
        }
    };

    /**
     * Freight and settlement figures for one store. Gson maps JSON to these fields by their names,
     * both when parsing the freight reply and when serializing jsonFreight for the order, so
     * renaming a field changes both. Only memberSubmitOrderSumFreight, whetherExemptionFromPostage
     * and specifiedAmountExemptionFromPostage are read in this activity.
     */
    class FreightForStoreAndMemberVo {
        private Double sumGoodsWeight;//计算总体积
        private Double memberSubmitOrderSumFreight;//计算总运费
        private Double moneyToMember;//给会员的钱点
        private Double moneyToStore;//给商铺的钱
        private Double moneyToCompany;//给平台的钱
        private int whetherExemptionFromPostage;//是否包邮
        private Double specifiedAmountExemptionFromPostage;//指定金额包邮
        private int storeToHeadquarters;//店铺和总部的结算比例
        private Double sumFreight;//计算邮费(不包括包邮部分的总销售额)
        private int storeId;

        public Double getMoneyToCompany() {
            return moneyToCompany;
        }

        public void setMoneyToCompany(Double moneyToCompany) {
            this.moneyToCompany = moneyToCompany;
        }

        public int getStoreId() {
            return storeId;
        }

        public void setStoreId(int storeId) {
            this.storeId = storeId;
        }

        public Double getSumGoodsWeight() {
            return sumGoodsWeight;
        }

        public void setSumGoodsWeight(Double sumGoodsWeight) {
            this.sumGoodsWeight = sumGoodsWeight;
        }

        public Double getMemberSubmitOrderSumFreight() {
            return memberSubmitOrderSumFreight;
        }

        public void setMemberSubmitOrderSumFreight(Double memberSubmitOrderSumFreight) {
            this.memberSubmitOrderSumFreight = memberSubmitOrderSumFreight;
        }

        public Double getMoneyToMember() {
            return moneyToMember;
        }

        public void setMoneyToMember(Double moneyToMember) {
            this.moneyToMember = moneyToMember;
        }

        public Double getMoneyToStore() {
            return moneyToStore;
        }

        public void setMoneyToStore(Double moneyToStore) {
            this.moneyToStore = moneyToStore;
        }

        public int getWhetherExemptionFromPostage() {
            return whetherExemptionFromPostage;
        }

        public void setWhetherExemptionFromPostage(int whetherExemptionFromPostage) {
            this.whetherExemptionFromPostage = whetherExemptionFromPostage;
        }

        public Double getSpecifiedAmountExemptionFromPostage() {
            return specifiedAmountExemptionFromPostage;
        }

        public void setSpecifiedAmountExemptionFromPostage(Double specifiedAmountExemptionFromPostage) {
            this.specifiedAmountExemptionFromPostage = specifiedAmountExemptionFromPostage;
        }

        public int getStoreToHeadquarters() {
            return storeToHeadquarters;
        }

        public void setStoreToHeadquarters(int storeToHeadquarters) {
            this.storeToHeadquarters = storeToHeadquarters;
        }

        public Double getSumFreight() {
            return sumFreight;
        }

        public void setSumFreight(Double sumFreight) {
            this.sumFreight = sumFreight;
        }
    }

    /**
     * Picks the address to show and order against. Any entry with defaultFlag 1 is applied, so if
     * several are flagged the last one wins. If none is flagged, the first entry is used. It sets
     * addressPosition for the area checks and shipaddressId for the requests. It is called only
     * when the list is non-empty.
     */
    private void initAddressUi() {
        int tag = 1;
        for (int x = 0; x < addresslist.size(); x++) {
            if (addresslist.get(x) != null && addresslist.get(x).getDefaultFlag() == 1) {//默认显示地址
                consigneeNameWrap.setText("" + addresslist.get(x).getShippName());
                tellWrap.setText("" + addresslist.get(x).getPhoneNumber());
                detailedAddress.setText("" + addresslist.get(x).getProvince() + addresslist.get(x).getCity() + addresslist.get(x).getCounty() + addresslist.get(x).getDetailAddress());
                shipaddressId = "" + addresslist.get(x).getShipaddressId();
                tag = 2;
                addressPosition = x;
            }
        }
        // The local tag stays 1 only when no default was found. It is separate from the invoice
        // tag field.
        if (tag == 1 && addresslist.get(0) != null) {//第一条地址默认显示
            addressPosition = 0;
            consigneeNameWrap.setText("" + addresslist.get(0).getShippName());
            tellWrap.setText("" + addresslist.get(0).getPhoneNumber());
            detailedAddress.setText(addresslist.get(0).getProvince() + addresslist.get(0).getCity() + addresslist.get(0).getCounty() + addresslist.get(0).getDetailAddress());
            shipaddressId = "" + addresslist.get(0).getShipaddressId();
        }
    }

    private int addressPosition;//存储地址position


    /**
     * Final step of the load chain: it always closes the loading dialog, and draws the goods only
     * when the cart has entries.
     */
    Handler cateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {
                insertGoodsListInUi();
            } else if (msg.what == 2) {

            } else if (msg.what == 404) {

            }
        }
    };

    /**
     * Acts on the order reply. what 1 saves the order SN, lowers the cart count and starts Alipay
     * when the charge carries an order string, or WeChat otherwise. what 7 and 12 also lower the
     * cart count and open the order list: "1" when the charge could not be fetched, "2" when
     * nothing is left to pay online. The other codes only explain the failure.
     */
    Handler submitOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {

                // Stored globally so other screens can refer to this order after this activity
                // finishes.
                Contains.orderId = "" + rvo.getOrderInfoAttributeSN();//存储订单SN
                //购物车数量减少
                repeatCartNumFc();
                // The charge's order string decides the pay channel here, not payType.
                if (rvo.getCharge().getOrderString() != null) {
                    //支付宝支付
                    getAlipayFun(""+rvo.getCharge().getOrderString());
                }else{
                    getWXpay();
                }
            } else if (msg.what == 2) {
                Toast.makeText(SureOrderActivity.this, "传参不正确", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(SureOrderActivity.this, "下单失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(SureOrderActivity.this, "数据异常，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                cennelOrderPopuwindow("订单中商品[" + rvo.getUnderStockGoodsInfo().getGoodInfoName() + "]库存不足，你可以将它先从购物车中移除再下单！");
            } else if (msg.what == 6) {
                Toast.makeText(SureOrderActivity.this, "订单中已经有代付款订单，请付款或取消订单后再下单", Toast.LENGTH_LONG).show();
            } else if (msg.what == 7) {
                repeatCartNumFc();
                Toast.makeText(SureOrderActivity.this, "获取支付信息失败，请稍后再试", Toast.LENGTH_LONG).show();
                Intent intent = new Intent().setClass(SureOrderActivity.this, OrderActivity.class);
                intent.putExtra("orderType", "1");
                startActivity(intent);
                finish();
            } else if (msg.what == 8) {
                Toast.makeText(SureOrderActivity.this, "运费数据异常，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 9) {
                Toast.makeText(SureOrderActivity.this, "订单运费数据不匹配，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 10) {
                Toast.makeText(SureOrderActivity.this, "有商品不在配送范围之内，请重新编辑购物车商品！", Toast.LENGTH_LONG).show();
            } else if (msg.what == 11) {
                Toast.makeText(SureOrderActivity.this, "可抵扣余额不足，请重新选择支付方式！", Toast.LENGTH_LONG).show();
            } else if (msg.what == 12) {
                repeatCartNumFc();
                Intent intent = new Intent().setClass(SureOrderActivity.this, OrderActivity.class);
                intent.putExtra("orderType", "2");
                startActivity(intent);
                finish();
            } else if (msg.what == 404) {
                Toast.makeText(SureOrderActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    private int tag = 1;//是否开发票标识 1、不开发票 2、个人 3、企业

    /**
     * Invoice dialog built from a shared popup layout. The tag field records the choice: 1 none, 2
     * personal, 3 enterprise. Choosing "none" updates invoiceInfoText immediately; the other two
     * only reveal the title input.
     */
    private void getInvoiceInfoPopuwindow() {//发票信息弹窗
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_select_invoiceinfo);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        final TextView noInvoiceWrap = (TextView) popView.findViewById(R.id.noInvoiceWrap);
        final TextView personalWrap = (TextView) popView.findViewById(R.id.personalWrap);
        final TextView enterpriseWrap = (TextView) popView.findViewById(R.id.enterpriseWrap);
        // This local EditText shadows the remarksWrap field, so inside the popup remarksWrap means
        // the invoice title input, not the order message.
        final EditText remarksWrap = (EditText) popView.findViewById(R.id.remarksWrap);
        remarksWrap.setVisibility(View.GONE);
        noInvoiceWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainFontColor));
                enterpriseWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainFontColor));
                noInvoiceWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainColor));
                tag = 1;
                invoiceInfoText.setText("不开发票");
                remarksWrap.setVisibility(View.GONE);
            }
        });
        personalWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInvoiceWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainFontColor));
                enterpriseWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainFontColor));
                personalWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainColor));
                tag = 2;
                remarksWrap.setVisibility(View.VISIBLE);
            }
        });
        enterpriseWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainFontColor));
                noInvoiceWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainFontColor));
                enterpriseWrap.setTextColor(ContextCompat.getColor(SureOrderActivity.this, R.color.mainColor));
                tag = 3;
                remarksWrap.setVisibility(View.VISIBLE);
            }
        });
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with a non-empty title that is not the text "null" writes "个人-…" or
                // "企业-…". With an empty title, the popup closes only when "none" is selected;
                // otherwise it stays open.
                if (remarksWrap.getText() != null && !remarksWrap.getText().toString().equals("") && !remarksWrap.getText().toString().equals("null")&&remarksWrap.getText().toString().length()>0) {
                    switch (tag) {
                        case 1:
                            invoiceInfoText.setText("不开发票");
                            break;
                        case 2:
                            invoiceInfoText.setText("个人-" + remarksWrap.getText().toString());
                            break;
                        case 3:
                            invoiceInfoText.setText("企业-" + remarksWrap.getText().toString());
                            break;
                    }
                    popupWindow.dismiss();
                } else {
                    if(tag == 1){
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    private int payType;//支付类型 1、微信 2、支付宝

    /**
     * Payment chooser. It shows the total, offers balance deduction when the member has a positive
     * balance, and submits the order with WeChat (payType 1) or Alipay (payType 2).
     */
    private void toPayPopuwindow() {
        // Balance deduction is reset to off every time the popup opens, so a ticked box from an
        // earlier attempt never carries over.
        blanceUseTag = 2;
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_select_pay);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView cennelPayWrap = (TextView) popView.findViewById(R.id.cennelPayWrap);
        final TextView payMoneyWrap = (TextView) popView.findViewById(R.id.payMoneyWrap);
        payMoneyWrap.setText("￥" + getTotalPrice());
        RelativeLayout wxPayWrap = (RelativeLayout) popView.findViewById(R.id.wxPayWrap);
        RelativeLayout zfbPayWrap = (RelativeLayout) popView.findViewById(R.id.zfbPayWrap);

        RelativeLayout blanceLipsWrap = (RelativeLayout) popView.findViewById(R.id.blanceLipsWrap);
        TextView blanceLipsView = (TextView) popView.findViewById(R.id.blanceLipsView);
        final ImageView selectImg = (ImageView) popView.findViewById(R.id.selectImg);

        if(blanceVo!=null&&blanceVo.getMemberBalance()>0){//有余额
            blanceLipsWrap.setVisibility(View.VISIBLE);//余额可显示
            blanceLipsView.setText("可抵用余额为" + blanceVo.getMemberBalance() + "元，是否使用？");
            selectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blanceUseTag == 2) {

                        blanceUseTag = 1;
                        selectImg.setImageResource(R.mipmap.selected_icon);
                        //扣费之后结果
                        Double payMoney = getDeductibleAf(Double.parseDouble(getTotalPrice()), blanceVo.getMemberBalance());
                        if(payMoney>0){
                            payMoneyWrap.setText("￥" + payMoney);
                        }else{
                            payMoneyWrap.setText("￥0.00");
                        }
                    } else {
                        blanceUseTag = 2;
                        selectImg.setImageResource(R.mipmap.select_icon);
                        payMoneyWrap.setText("￥" + getTotalPrice());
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

        wxPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payType is set before submitOrderToService because that method reads it to
                // choose the request code; getMask shows the dialog that submitOrderHandler
                // dismisses.
                popupWindow.dismiss();
                getMask();
                payType = 1;
                submitOrderToService();
            }
        });

        zfbPayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getMask();
                payType = 2;
                submitOrderToService();
            }
        });
    }

    public void getMask() {//获取遮罩
        // Util.getMask returns a list whose index 1 is the Dialog; index 0 is not used here.
        ArrayList<Object> views = Util.getMask(SureOrderActivity.this, R.layout.layout_loading);
        dialog = (Dialog) views.get(1);
    }

    /**
     * Shows a message popup for blocked orders. Both buttons close it and finish the activity, so
     * the member goes back to edit the cart.
     */
    public void cennelOrderPopuwindow(String tags) {
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        noWrap.setText("返回");
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        yesWrap.setText("确定");
        lipTextWrap.setText("" + tags);
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
            }
        });
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
            }
        });
    }

    private ResultVo rvo;//返回结果

    /**
     * 微信支付
     */
    private void getWXpay(){
        // Builds the WeChat pay request from the server's charge fields, converting each to text.
        // Contains.WX_PAY_TYPE is set before sending so that code outside this activity can tell
        // this payment came from order confirmation.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        Contains.WX_PAY_TYPE = 1;
        PayReq request = new PayReq();
        //微信支付
        request.appId = "" + rvo.getCharge().getAppid();
        request.partnerId = "" + rvo.getCharge().getPartnerid();
        request.prepayId = "" + rvo.getCharge().getPrepayid();
        // The WeChat SDK expects the literal package value "Sign=WXPay" for app payments.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = "" + rvo.getCharge().getNoncestr();
        request.timeStamp = "" + rvo.getCharge().getTimestamp();
        request.sign = "" + rvo.getCharge().getSign();
        msgApi.sendReq(request);
        // The activity finishes right after handing off to WeChat, so this screen never sees the
        // pay result.
        finish();
    }

    /**
     * 支付宝支付
     *
     */

    private void getAlipayFun(final String info) {
        /**
         * 纯粹为了支付服务端返回的orderInfo
         */
        final String orderInfo = info;
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its true
        // argument asks the SDK to show its own loading UI.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SureOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // The result is posted to mHandler so the activity is only touched on the thread
                // that created the Handler.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Wraps the Alipay result map in PayResult and reads its status. Success opens the order list
     * with orderType "2"; any other status shows a failure toast and opens it with "1". Either way
     * this screen finishes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                Intent intent = new Intent().setClass(SureOrderActivity.this, OrderActivity.class);
                intent.putExtra("orderType", "2");
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(SureOrderActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                Intent intent = new Intent().setClass(SureOrderActivity.this, OrderActivity.class);
                intent.putExtra("orderType", "1");
                startActivity(intent);
                finish();
            }
        };
    };

    @Override
    protected void onDestroy() {
        // Drops references to views and data after destruction. The Handlers check isDestroyed()
        // first, so a late network reply returns before it reaches these nulled fields.
        super.onDestroy();
        returnWrap = null;//返回
        goodsListView = null;//商品列表
        cvo = null;
        addressWrap = null;//收货地址
        paySubmit = null;//提交订单
        consigneeNameWrap = null;//收货人字符串
        tellWrap = null;//收货电话
        detailedAddress = null;//具体收货地址
        totalMoney = null;//总计费用
        remarksWrap = null;//卖家留言
        invoiceInfoWrap = null;//发票信息
        addresslist = null;
        addNewAddressWrap = null;
        invoiceInfoText = null;
        priceCount = null;
        rvo = null;
        shipaddressId = null;
        dialog = null;
        ffsamList = null;
        blanceVo = null;
    }
}
