/*
 * Shows the signed-in member's shopping cart grouped by store and keeps it in step with the
 * server. Each user action (change a quantity, check or uncheck an item, delete an item, toggle
 * all) sends a request through OkHttpUtil tagged with a numeric code. resultOnActivity turns the
 * reply for that code into a Message for one of five Handlers, which then edit the local cvo list
 * and the adapter's row maps in place rather than reloading. The store and item indices of the
 * pending request wait in fields until its handler runs. Subtotals, the grand total and per-store
 * free-shipping tips are recomputed from cvo after every change.
 */
package com.dalvifen.cxh.cxh.activity.cart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.order.SureOrderActivity;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;
import com.dalvifen.cxh.cxh.apater.CartStoreForActivityApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.CartVo;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class CartActivity extends BaseActivity {

    private LinearLayout returnWrap;
    private ListView cartStoreList;
    private TextView clearSubmit;
    private RelativeLayout noHadWrap;
    private RelativeLayout loadingWrap;
    private boolean isOneIn = true;
    /**
     * Shows the grand total of checked items across all stores; rewritten by initOtherUi after
     * every change.
     */
    public TextView priceCount;
    /**
     * Outer adapter built from cvo; its list of row maps and its per-store view lists are indexed
     * by store position, the same index used for cvo.
     */
    private CartStoreForActivityApater ga;
    /**
     * Holds the last reply to an update, check, delete or select-all request; it is only read
     * inside resultOnActivity.
     */
    private ResultVo rvo;
    /**
     * Loading mask created by getMask before each write request and dismissed by the matching
     * handler.
     */
    private Dialog dialog;
    /**
     * Cart grouped by store, parsed from the query reply; null until the first load finishes and
     * again after onResume or onDestroy. In each group's item list, checkOrCance 1 means checked
     * and 2 means unchecked.
     */
    public LinkedList<CartVo> cvo;
    private RelativeLayout operationWrap;
    private ImageView allSelectImg;
    private TextView allSelectText;
    private LinearLayout allSelectWrap;

    /**
     * Store index in cvo and item index inside that store for the request in flight. The handler
     * reads them back when the reply arrives, so a second request sent before that reply
     * overwrites them.
     */
    private int nowItem;
    private int positions;
    /**
     * 1 means the quantity went up by one; any other non-zero tag means it went down by one. Read
     * by updateGoodsNumFc.
     */
    private int updateTag;
    /**
     * 1 means the item was checked; anything else means unchecked. Read by selectSuccessFc.
     */
    private int selectTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initView();
    }

    @Override
    public void initView() {
        // Binds the views; the return, checkout and select-all views send their clicks to onClick
        // below.
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        cartStoreList = (ListView) findViewById(R.id.cartGoodsList);
        clearSubmit = (TextView) findViewById(R.id.clearSubmit);
        clearSubmit.setOnClickListener(this);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
        priceCount = (TextView) findViewById(R.id.priceCount);
        operationWrap = (RelativeLayout) findViewById(R.id.operationWrap);

        allSelectImg = (ImageView) findViewById(R.id.allSelectImg);
        allSelectText = (TextView) findViewById(R.id.allSelectText);
        allSelectWrap = (LinearLayout) findViewById(R.id.allSelectWrap);
        allSelectWrap.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume drops the previous cart and adapter, so each return to this screen shows a
        // fresh copy from the server once cateHandler rebuilds the list.
        if (cvo != null)
            cvo = null;
        if (ga != null)
            ga = null;
        cartStoreList.setAdapter(null);//旧的行读 cvo，重新加载前不再显示
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Only a member with a non-zero id triggers the query. Otherwise nothing is requested and
        // cvo stays null, which isHadNoStock reports as an empty cart.
        if (Contains.member != null && Contains.member.getMemberId() != 0)
            queryCartFromService();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.clearSubmit:
                // Short-circuit order matters here. The stock and delisting check runs first, and
                // toClearCart runs only if it passes, so at most one toast appears. Checkout opens
                // only when nothing is out of stock or delisted and at least one item is checked.
                if (isHadNoStock() && toClearCart()) {
                    Intent orderIntent = new Intent();
                    orderIntent.setClass(CartActivity.this, SureOrderActivity.class);
                    startActivity(orderIntent);
                }
                break;
            case R.id.allSelectWrap:
                // Select-all is refused when any item is out of stock or delisted, the same guard
                // checkout uses.
                if (isHadNoStock())
                    allSelectToService();
                break;
            default:
                break;
        }
    }

    public void getMask() {
        // Util.getMask returns a list whose element at index 1 is the Dialog; it is kept so a
        // handler can dismiss it later.
        ArrayList<Object> viewP = Util.getMask(this, R.layout.layout_loading);
        dialog = (Dialog) viewP.get(1);
    }

    private void queryCartFromService() {
        // The TypeToken carries the generic type LinkedList<CartVo> so the reply can be parsed
        // into that list; code 1 sends the result to cateHandler.
        Type type = new TypeToken<LinkedList<CartVo>>() {
        }.getType();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(Contains.member.getMemberId() + "");
        OkHttpUtil.activityListHttpServiceGet(new String[]{"memberId"}, data, "gwc/queryGoodsShoppingCar", type, 1, this);
    }

    public void updateGoodsNumFromService(int nowItem, int tag, int positions) {
        // A zero tag sends nothing and shows no mask. Otherwise the indices and tag are stored
        // first, because updateGoodsNumHandler reads them after the reply. goodsCount is always
        // sent as 1, so each call moves the quantity by one unit in the direction set by tag.
        if (tag != 0) {
            getMask();
            this.nowItem = nowItem;
            this.positions = positions;
            updateTag = tag;
            ArrayList<Object> data = new ArrayList<Object>();
            data.add(tag + "");
            // Reads the cart row id from the current cvo; nowItem must be a valid store index and
            // positions a valid item index in that store.
            data.add(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions).getShoppingCarId() + "");
            data.add("1");
            OkHttpUtil.activityObjHttpService(new String[]{"addOrReduce", "shoppingCarId", "goodsCount"}, data, "gwc/updateShoppingCar", new ResultVo(), 2, this);
        }
    }

    public void updateGoodsCheckFromService(int nowItem, int tag, int position) {

        // Follows the same pattern as the quantity update: a zero tag does nothing, otherwise the
        // state is saved for selectSuccessFc and the row id is sent under code 3.
        if (tag != 0) {
            getMask();
            this.positions = position;
            selectTag = tag;
            this.nowItem = nowItem;
            ArrayList<Object> data = new ArrayList<Object>();
            data.add(tag + "");
            data.add(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions).getShoppingCarId() + "");
            OkHttpUtil.activityObjHttpService(new String[]{"checkOrCance", "shoppingCarId"}, data, "gwc/checkOrCanceShoppingCarGoods", new ResultVo(), 3, this);
        }
    }

    public void deleteGoodsFromService(int nowItem, int positions) {
        // Always sends, with no tag check. The indices are stored for deleteGoodsFromServiceFc,
        // which runs only after a success reply under code 4.
        getMask();
        this.nowItem = nowItem;
        this.positions = positions;
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions).getShoppingCarId() + "");
        OkHttpUtil.activityObjHttpService(new String[]{"shoppingCarId"}, data, "gwc/deleteShoppingCar", new ResultVo(), 4, this);
    }

    public void allSelectToService() {
        getMask();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add(Contains.member.getMemberId() + "");
        // isAllSelected also resets the select-all icon. When every item is already checked the
        // request sends 2 (uncheck all), otherwise 1 (check all). With an empty cvo the loops
        // never run, so the cart counts as all selected and 2 is sent.
        if (isAllSelected()) {
            data.add("2");
        } else {
            data.add("1");
        }
        OkHttpUtil.activityObjHttpService(new String[]{"memberId", "checkOrCance"}, data, "gwc/checkOrCanceAllShoppingCarGoods", new ResultVo(), 5, this);
    }


    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                // An empty list is handled differently from null: size 0 shows the empty state
                // with no toast, while null shows the empty state plus the network toast.
                cvo = (LinkedList<CartVo>) obj;
                if (cvo != null && cvo.size() > 0) {
                    msg.what = 1;
                } else if (cvo != null && cvo.size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            cateHandler.sendMessage(msg);
        } else if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            updateGoodsNumHandler.sendMessage(msg);
        } else if (code == 3) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            updateGoodsCheckHandler.sendMessage(msg);
        } else if (code == 4) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 2;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            deleteGoodsHandler.sendMessage(msg);
        } else if (code == 5) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && (rvo.getSuccess().equals("fail"))) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && (rvo.getSuccess().equals("valueNull"))) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            allSelectHandler.sendMessage(msg);
        }
    }

    private void insertGoodsListInUi() {
        // Builds one map per store, in cvo order, holding the keys the adapter reads: store name,
        // the store's item list, subtotal text, shipping tip, listed provinces and goStoreView.
        // goStoreView is "1" only for amount-based free shipping when the subtotal is still below
        // the amount. That matches the VISIBLE state deleteGoodsFromServiceFc gives the store
        // view.
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < cvo.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("storeNameView", cvo.get(x).getStoreInfo().getStoreName() + "");
            hs.put("cartGoddsList", cvo.get(x).getShoppingCarInfoGroupByStoreId());
            hs.put("storeGoodsPrice", "小计：￥" + getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()));
            // Type 1 means free shipping at any amount, with a different tip when specific
            // provinces are listed.
            if (cvo.get(x).getStoreInfo().getWhetherExemptionFromPostage() == 1) {
                if (cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                    hs.put("freightLipsView", "部分地区包邮!");
                    hs.put("addressLipsView", cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() + "");
                } else {
                    hs.put("freightLipsView", "全国包邮!");
                    hs.put("addressLipsView", "");
                }
                hs.put("goStoreView", "2");
            } else if (cvo.get(x).getStoreInfo().getWhetherExemptionFromPostage() == 2) {
                if (Double.parseDouble(getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId())) >= cvo.get(x).getStoreInfo().getSpecifiedAmountExemptionFromPostage()) {
                    if (cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                        hs.put("freightLipsView", "已满足包邮条件，部分地区除外!");
                        hs.put("addressLipsView", cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() + "");
                    } else {
                        hs.put("freightLipsView", "已满足包邮条件!");
                        hs.put("addressLipsView", "");
                    }
                    hs.put("goStoreView", "2");
                } else {
                    if (cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                        hs.put("freightLipsView", "部分地区满" + cvo.get(x).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
                        hs.put("addressLipsView", cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() + "");
                    } else {
                        hs.put("freightLipsView", "全国满" + cvo.get(x).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
                        hs.put("addressLipsView", "");
                    }
                    hs.put("goStoreView", "1");
                }
            } else {
                hs.put("freightLipsView", "商家不提供包邮！");
                hs.put("addressLipsView", "");
                hs.put("goStoreView", "2");
            }
            data.add(hs);
        }
        // The adapter is rebuilt from scratch only here; the later change handlers patch its maps
        // and view lists instead of calling this again.
        ga = new CartStoreForActivityApater(this, data, this);
        cartStoreList.setAdapter(ga);
    }


    private void selectSuccessFc() {
        // Copies the confirmed check state into cvo. Only the affected store's subtotal is
        // recomputed, because getXiaoJiPrice counts checked items alone.
        if (selectTag == 1) {
            cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).setCheckOrCance(1);
        } else {
            cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).setCheckOrCance(2);
        }
        ga.list.get(nowItem).put("storeGoodsPrice", "小计：￥" + getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()));
        ga.notifyDataSetChanged();
    }

    private void updateGoodsNumFc() {
        // The count is read before it changes, so an increment from 2 gives 3 and a decrement from
        // 2 gives 1.
        int nowNum = cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).getGoodsCount();
        if (updateTag == 1) {
            // The global cart counter is raised only when it is already positive and lowered only
            // while above 1, so a decrement here never takes it below 1; a counter of 1 stays 1.
            if (Contains.member != null && Contains.cartNum > 0) {
                Contains.cartNum = Contains.cartNum + 1;//修改购物车数量
            }
            nowNum = nowNum + 1;
        } else {
            if (Contains.member != null && Contains.cartNum > 1) {
                Contains.cartNum = Contains.cartNum - 1;//修改购物车数量
            }
            nowNum = nowNum - 1;
        }
        cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).setGoodsCount(nowNum);
        ga.list.get(nowItem).put("storeGoodsPrice", "小计：￥" + getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()));
        // Only stores with amount-based free shipping can change tip when a quantity moves; for
        // the other types the tip does not depend on the subtotal.
        if (cvo.get(nowItem).getStoreInfo().getWhetherExemptionFromPostage() == 2) {
            if (Double.parseDouble(getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId())) >= cvo.get(nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage()) {
                ga.list.get(nowItem).put("goStoreView", "2");
                ga.list.get(nowItem).put("freightLipsView", "已满足包邮条件!");
                if (cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                    ga.list.get(nowItem).put("freightLipsView", "已满足包邮条件，部分地区除外!");
                } else {
                    ga.list.get(nowItem).put("freightLipsView", "已满足包邮条件!");
                }
            } else {
                ga.list.get(nowItem).put("goStoreView", "1");
                ga.list.get(nowItem).put("freightLipsView", (cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0 ? "部分地区满" : "全国满") + cvo.get(nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
            }
        }
        ga.notifyDataSetChanged();
    }

    private void deleteGoodsFromServiceFc() {
        // The global counter drops by the removed row's whole quantity, read before the row is
        // removed; a counter of 5 and a row of 3 leaves 2.
        if (Contains.member != null && Contains.cartNum > 0) {
            Contains.cartNum = Contains.cartNum - cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).getGoodsCount();
        }
        // Removes the row from cvo and from that store's nested adapter. The subtotal is written
        // both to the row map and directly to the on-screen label, because in the non-empty branch
        // only the nested adapter is notified.
        cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().remove(positions);
        ga.apadterList.get(nowItem).list.remove(positions);
        ga.list.get(nowItem).put("storeGoodsPrice", "小计：￥" + getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()));
        ga.storePriceViewList.get(nowItem).setText("小计：￥" + getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()));
        // If the store still has items, only its nested list is refreshed, and the tip and store
        // view are set directly on their views.
        if (cvo.get(nowItem).getShoppingCarInfoGroupByStoreId() != null && cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().size() != 0) {
            ga.apadterList.get(nowItem).notifyDataSetChanged();
            if (cvo.get(nowItem).getStoreInfo().getWhetherExemptionFromPostage() == 2) {
                if (Double.parseDouble(getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId())) >= cvo.get(nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage()) {
                    ga.toStoreViewList.get(nowItem).setVisibility(View.GONE);
                    if (cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                        ga.lipsList.get(nowItem).setText("已满足包邮条件，部分地区除外!");
                    } else {
                        ga.lipsList.get(nowItem).setText("已满足包邮条件!");
                    }
                } else {
                    ga.toStoreViewList.get(nowItem).setVisibility(View.VISIBLE);
                    ga.lipsList.get(nowItem).setText((cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0 ? "部分地区满" : "全国满") + cvo.get(nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
                }
            }
        } else {
            // Once a store has no items left, every per-store list in ga is trimmed at the same
            // index, so the stores after it keep indices that match cvo.
            cvo.remove(nowItem);
            ga.list.remove(nowItem);
            ga.storePriceViewList.remove(nowItem);
            ga.toStoreViewList.remove(nowItem);
            ga.lipsList.remove(nowItem);
            ga.apadterList.remove(nowItem);
            ga.notifyDataSetChanged();
        }
        // When the last store is gone, the screen switches to the empty-cart state.
        if (cvo == null || cvo.size() == 0) {
            cartStoreList.setVisibility(View.GONE);
            noHadWrap.setVisibility(View.VISIBLE);
            operationWrap.setVisibility(View.GONE);
        }
    }


    private String getXiaoJiPrice(ArrayList<GoodsEntity> goodsList) {
        // Sums price times quantity over checked items only (checkOrCance 1). Retail flag 1 uses
        // the normal price; any other flag uses the member price. Locale.US keeps a dot as the
        // decimal mark, so the result can go back through Double.parseDouble. Example: a checked
        // item at 12.5 times 3 plus an unchecked item gives "37.50"; an empty list gives "0.00".
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        double totalMoney = 0;
        for (int x = 0; x < goodsList.size(); x++) {
            double oneTatalGoods;
            if (goodsList.get(x).getCheckOrCance() == 1) {
                double price;
                if (goodsList.get(x).getRetailOrWholesaleFlag() == 1) {
                    price = goodsList.get(x).getGoodsPrice();
                } else {
                    price = goodsList.get(x).getGoodsMemberPrice();
                }
                // The product goes through BigDecimal and back to double through its string form
                // before it is added to the running total.
                BigDecimal a = new BigDecimal(price);
                BigDecimal b = new BigDecimal(goodsList.get(x).getGoodsCount());
                oneTatalGoods = Double.parseDouble(a.multiply(b) + "");
                totalMoney = totalMoney + oneTatalGoods;
            } else {
                oneTatalGoods = 0;
                totalMoney = totalMoney + oneTatalGoods;
            }
        }
        return df.format(totalMoney);
    }

    private String getTotalPrice() {
        // Adds each store's formatted subtotal, parsed back to double, then formats the sum once
        // more; stores at 37.50 and 12.00 give "49.50".
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        double totalMoney = 0;
        for (int x = 0; x < cvo.size(); x++) {
            double oneTatalMoney = Double.parseDouble(getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()));
            totalMoney = totalMoney + oneTatalMoney;
        }
        return df.format(totalMoney);
    }

    private void initOtherUi() {
        priceCount.setText("合计：￥" + getTotalPrice());
    }

    /**
     * Applies the cart query result. Every handler starts with an isDestroyed check because
     * onDestroy nulls the views that a late reply would otherwise touch.
     */
    Handler cateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                noHadWrap.setVisibility(View.GONE);
                cartStoreList.setVisibility(View.VISIBLE);
                operationWrap.setVisibility(View.VISIBLE);
                insertGoodsListInUi();
                // Called for its side effect of setting the select-all icon; the return value is
                // not needed here.
                isAllSelected();
                initOtherUi();
            } else if (msg.what == 2) {
                cartStoreList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                operationWrap.setVisibility(View.GONE);
            } else if (msg.what == 404) {
                cartStoreList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                operationWrap.setVisibility(View.GONE);
                Toast.makeText(CartActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Local state still reflects the moment before the request, so the same isAllSelected test
     * that built the request picks the direction. If all items were checked, the server unchecked
     * everything and 2 is mirrored; otherwise everything is checked with 1. selectAllGoods then
     * recomputes the subtotals and the total.
     */
    Handler allSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (msg.what == 1) {
                if (isAllSelected()) {
                    selectAllGoods(2);
                    allSelectImg.setImageResource(R.mipmap.select_icon);
                } else {
                    selectAllGoods(1);
                    allSelectImg.setImageResource(R.mipmap.selected_icon);
                }
            } else if (msg.what == 2) {
                Toast.makeText(CartActivity.this, "网络有点不对劲耶，你检查下看网络是否正常", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(CartActivity.this, "参数传递好像不对，你稍后再试试哈", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CartActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            // The mask is dismissed on every outcome, after any toast.
            dialog.dismiss();
        }
    };


    Handler updateGoodsNumHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            // Dismissed before the outcome is applied; on failure cvo and the adapter stay
            // unchanged.
            dialog.dismiss();
            if (msg.what == 1) {
                updateGoodsNumFc();
                initOtherUi();
            } else if (msg.what == 2) {
                Toast.makeText(CartActivity.this, "修改数量失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CartActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler updateGoodsCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            // On success the stored indices are applied first, then the select-all icon and the
            // total are refreshed.
            if (msg.what == 1) {
                selectSuccessFc();
                isAllSelected();
                initOtherUi();
            } else if (msg.what == 2) {
                Toast.makeText(CartActivity.this, "选中或者取消选中失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CartActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    };

    Handler deleteGoodsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            if (msg.what == 1) {
                // On success the row is removed using the stored indices, then the icon and the
                // total are refreshed against the smaller cart.
                deleteGoodsFromServiceFc();
                isAllSelected();
                initOtherUi();
            } else if (msg.what == 2) {
                Toast.makeText(CartActivity.this, "删除商品失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CartActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    };

    /**
     * Returns false at the first unchecked item (checkOrCance 2) and true otherwise, including for
     * an empty cart; any value other than 2 counts as checked. It also sets the select-all icon to
     * match. cvo must not be null.
     */
    private boolean isAllSelected() {
        for (int y = 0; y < cvo.size(); y++) {
            for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getCheckOrCance() == 2) {
                    allSelectImg.setImageResource(R.mipmap.select_icon);
                    return false;
                }
            }
        }
        allSelectImg.setImageResource(R.mipmap.selected_icon);
        return true;
    }


    /**
     * Returns true as soon as any store has one checked item. Otherwise it shows a toast that
     * tells a missing or empty cart apart from one where nothing is checked, and returns false.
     */
    private boolean toClearCart() {
        if (cvo != null && cvo.size() != 0) {
            for (int y = 0; y < cvo.size(); y++) {
                for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                    if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getCheckOrCance() == 1) {
                        return true;
                    }
                }
            }
            Toast.makeText(CartActivity.this, "未选中购物车的任何商品", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(CartActivity.this, "购物车不能为空", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Sets every item in every store to the given state (1 checked, anything else unchecked) and
     * rewrites each store's subtotal, then notifies the adapter and refreshes the total once.
     */
    private void selectAllGoods(int tags) {
        for (int y = 0; y < cvo.size(); y++) {
            for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                if (tags == 1) {
                    cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).setCheckOrCance(1);
                } else {
                    cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).setCheckOrCance(2);
                }
            }
            ga.list.get(y).put("storeGoodsPrice", "小计：￥" + getXiaoJiPrice(cvo.get(y).getShoppingCarInfoGroupByStoreId()));
        }
        ga.notifyDataSetChanged();
        initOtherUi();
    }

    /**
     * Scans every item, checked or not, and stops at the first one with stock at or below zero or
     * with goodsbasicinfoFlag 2, showing a toast. A null cart is rejected with its own toast. An
     * empty but non-null cart passes, which leaves toClearCart to report it.
     */
    private boolean isHadNoStock() {
        if (cvo != null) {
            for (int y = 0; y < cvo.size(); y++) {
                for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                    if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getStock() <= 0) {
                        Toast.makeText(CartActivity.this, "购物车中有库存不足的商品呢", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getGoodsbasicinfoFlag() == 2) {
                        Toast.makeText(CartActivity.this, "购物车中有已经下架的商品呢", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
            return true;
        } else {
            Toast.makeText(CartActivity.this, "购物车还没有任何商品", Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    /**
     * Opens the goods list for the store at index items, passing its id and name as strings.
     */
    public void toStoreGoodsListFc(int items) {
        Intent intents = new Intent();
        intents.setClass(CartActivity.this, SiteGoodsListActivity.class);
        intents.putExtra("storeId", cvo.get(items).getStoreInfo().getStoreId() + "");
        intents.putExtra("storeName", cvo.get(items).getStoreInfo().getStoreName() + "");
        startActivity(intents);
    }


    /**
     * Util.getPublicPopWindow returns the content view at index 0 and the PopupWindow at index 1.
     * tags must contain at least one comma: the text before the last comma is shown, so "A,B,"
     * displays A,B.
     */
    public void getLupsPopuwindow(String tags) {
        ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
        View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);

        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        noWrap.setText("返回");
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        yesWrap.setText("确定");
        lipTextWrap.setText("除[" + tags.substring(0, tags.lastIndexOf(",")) + "]外包邮！");
        noWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Both buttons only dismiss the popup.
        yesWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnWrap = null;
        cartStoreList = null;
        clearSubmit = null;
        loadingWrap = null;
        noHadWrap = null;
        priceCount = null;
        ga = null;
        rvo = null;
        dialog = null;
        cvo = null;
        operationWrap = null;
        allSelectImg = null;
        allSelectText = null;
        allSelectWrap = null;
    }

}
