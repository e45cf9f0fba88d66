/*
 * Shows the signed-in member's shopping cart grouped by store and keeps it in step with the
 * server. Each user action (change quantity, check or uncheck an item, delete, select all) saves
 * the target store and item indices in fields, builds a mask dialog, and sends a request tagged
 * with a numeric code. resultOnActivity turns each response into a Message whose what is 1 for
 * "success", 2 for "fail" and 404 otherwise, and posts it to the handler for that code. The
 * handlers apply the same change to the local cvo list and to the CartStoreApater's per-store
 * lists, then recompute store subtotals, free-shipping hints and the grand total. Checkout and
 * select-all first require that no item is out of stock or has goodsbasicinfoFlag 2, and the whole
 * cart is fetched again whenever the fragment resumes or is shown.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvifen.cxh.cxh.apater.CartStoreApater;
import com.dalvifen.cxh.cxh.base.BaseFragment;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.CartVo;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpFragmentUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 购物车模块,单独Fragment
 */

public class CartFragment extends BaseFragment {
    /**
     * Root of the inflated layout. initView and every Toast or Intent in this class reach the
     * views and context through it, so it must be assigned before initView runs.
     */
    private View view;

    /*
    *返回按钮
    * */
    private LinearLayout returnWrap;

    /**
     * Cart groups returned by the server, one per store. Index i here matches row i of every
     * per-store list in ga, so any removal must be made at the same index in both. It is null
     * before the first load and after each reset.
     */
    public LinkedList<CartVo> cvo;    //购物车包涵对象实体
    /**
     * Adapter for the store rows. Its list, apadterList, storePriceViewList, toStoreViewList and
     * lipsList are parallel per-store lists that this class edits directly.
     */
    private CartStoreApater ga;        //购物车内店铺和商品
    /**
     * Last parsed operation response. It is overwritten by every request code from 2 to 5.
     */
    private ResultVo rvo;                 //购物车操作解析实体
    private ListView cartStoreList;   //购物车商品List
    private TextView clearSubmit;    //结算按钮及事件
    private RelativeLayout noHadWrap;      //没有任何商品的时候展示
    private RelativeLayout loadingWrap;      //正在加载中（等购物车里面展示空页面)
    /**
     * Only ever assigned false in this class, so the reload in onResume runs on every resume.
     */
    private boolean isOneIn = false;         //是否第一次进入页面，第一次不需要在onResume中重新加载
    public TextView priceCount;               //合计文字
    /**
     * Together with positions, updateTag and selectTag, this is written by a request method and
     * read back by the matching handler. A second request sent before the first returns would
     * overwrite these values.
     */
    private int nowItem;                  //当前点击的店铺
    private int positions;                //当前选中或者取消选中或者修改数量或者点击删除的项目点
    private int updateTag;                 //增加或者减少 标示 【1=增加 2=减少】
    private Dialog dialog;                 //弹框dialog
    private RelativeLayout operationWrap;        //选择和 合计 与结算
    private ImageView allSelectImg;         //全选图片
    private TextView allSelectText;         //全选文字
    private LinearLayout allSelectWrap;     //全选容器
    private int selectTag;                  //选中或取消选中标识 【1=选中 2=取消】

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_cart, null);
        // Must run after the layout has been inflated, because it looks views up through view.
        this.initView();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap=(LinearLayout)view.findViewById(R.id.returnWrap);
        returnWrap.setVisibility(View.GONE);
        //购物车列表
        cartStoreList = (ListView) view.findViewById(R.id.cartGoodsList);
        //结算
        clearSubmit = (TextView) view.findViewById(R.id.clearSubmit);
        // Clicks on the checkout button and on the select-all container both go to this fragment's
        // onClick, which tells them apart by view id.
        clearSubmit.setOnClickListener(this);
        //没有任何商品的容器类
        noHadWrap = (RelativeLayout) view.findViewById(R.id.noHadWrap);
        //正在加载中的容器类
        loadingWrap = (RelativeLayout) view.findViewById(R.id.loadingWrap);
        //合计
        priceCount = (TextView) view.findViewById(R.id.priceCount);
        //底部操作类容器
        operationWrap = (RelativeLayout) view.findViewById(R.id.operationWrap);
        allSelectImg = (ImageView) view.findViewById(R.id.allSelectImg);//全选图片
        allSelectText = (TextView) view.findViewById(R.id.allSelectText);//全选文字
        allSelectWrap = (LinearLayout) view.findViewById(R.id.allSelectWrap); //全选容器类
        allSelectWrap.setOnClickListener(this);  //全选容器事件
    }

    @Override
    public void onResume() {
        super.onResume();
        //第一次进入页面不需要跑当前方法，第二次进入页面才跑如下代码
        if (!isOneIn) {
            this.cvo = null;
            this.ga = null;
            cartStoreList.setAdapter(null);//旧的行读 cvo，重新加载前不再显示
            this.loadData();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loads only for a member with a non-zero id. Otherwise nothing is requested and the
        // loading and empty containers keep their current visibility.
        if (Contains.member != null && Contains.member.getMemberId() != 0) {
            this.queryCartFromService();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //结算按钮
            case R.id.clearSubmit:
                // Checkout opens SureOrderActivity only when both checks pass: no item is out of
                // stock or delisted, and at least one item is checked. Each failing check shows
                // its own Toast.
                if (isHadNoStock()) {
                    if (toClearCart()) {
                        Intent orderIntent=new Intent().setClass(view.getContext(),SureOrderActivity.class);
                        startActivity(orderIntent);
                    }
                }
                break;
            //全选/选择所有
            case R.id.allSelectWrap:
                // Select-all is refused under the same stock and delisting check used for
                // checkout.
                if (isHadNoStock()) {
                    this.allSelectToService();
                }
                break;
        }
    }

    /**
     * 获取遮罩以及其他参数
     */
    public void getMask() {
        // Takes element 1 of the list that Util.getMask returns as the dialog. Each handler for
        // request codes 2 to 5 calls dismiss on this field.
        this.dialog = (Dialog) Util.getMask(view.getContext(), R.layout.layout_loading).get(1);
    }

    /**
     * 查询购物车数据
     */
    private void queryCartFromService() {
        // The anonymous TypeToken subclass keeps the generic type LinkedList<CartVo> at runtime,
        // so the response can be parsed into CartVo elements.
        Type type = new TypeToken<LinkedList<CartVo>>() {
        }.getType();
        ArrayList<Object> data = new ArrayList<>();
        data.add("" + Contains.member.getMemberId());
        // Request code 1 is the value resultOnActivity matches to route this response to
        // cateHandler.
        OkHttpFragmentUtil.activityListHttpServiceGet(new String[]{"memberId"}, data, "gwc/queryGoodsShoppingCar", type, 1, this);
    }

    /**
     * 增加或者减少商品件数
     *
     * @param nowItem  当前点击的店铺
     * @param tag      增加或者减少标示【1=增加 2=减少】
     * @param position 当前点击的商品位置
     */
    public void updateGoodsNumFromService(int nowItem, int tag, int position) {
        // A tag of 0 sends nothing, so no mask is built and no state changes.
        if (tag != 0) {
            this.getMask();
            //设置全局变量
            this.nowItem = nowItem;
            this.positions = position;
            this.updateTag = tag;
            ArrayList<Object> data = new ArrayList<>();
            data.add("" + tag);                  //增加减少标识
            // The item is found as cvo[nowItem].shoppingCarInfoGroupByStoreId[position], so both
            // indices must be valid for the currently loaded cvo.
            data.add("" + this.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions)
                    .getShoppingCarId());        //购物车ID
            // Every request changes the count by exactly one unit. updateGoodsNumFc relies on this
            // when it adds or subtracts 1 on success.
            data.add("1");              //商品个数默认1
            OkHttpFragmentUtil.activityObjHttpService(
                    new String[]{"addOrReduce", "shoppingCarId", "goodsCount"},
                    data, "gwc/updateShoppingCar", new ResultVo(), 2, this
            );
        }
    }

    /**
     * 更新商品的选择状态
     *
     * @param nowItem  当前点击的店铺
     * @param tag      选择标示[1=确定 2=取消]
     * @param position 当前点击的商品位置
     */
    public void updateGoodsCheckFromService(int nowItem, int tag, int position) {
        // Same tag-0 guard as the quantity update. A tag of 1 asks the server to check the item
        // and 2 to uncheck it.
        if (tag != 0) {
            this.getMask();
            this.positions = position;
            this.selectTag = tag;
            this.nowItem = nowItem;
            ArrayList<Object> data = new ArrayList<>();
            data.add("" + tag);                  //选中取消标识
            data.add("" + this.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions)
                    .getShoppingCarId());        //购物车ID
            // The key and endpoint spellings must match the server as written. Responses come back
            // with code 3.
            OkHttpFragmentUtil.activityObjHttpService(new String[]{"checkOrCance", "shoppingCarId"},
                    data, "gwc/checkOrCanceShoppingCarGoods", new ResultVo(), 3, this);
        }
    }

    /**
     * 删除商品
     *
     * @param nowItem  当前点击的店铺
     * @param position 当前点击的商品位置
     */
    public void deleteGoodsFromService(int nowItem, int position) {
        // Unlike the two methods above there is no tag guard, so every call builds the mask and
        // sends the request.
        this.getMask();
        this.nowItem = nowItem;
        this.positions = position;
        ArrayList<Object> data = new ArrayList<>();
        data.add("" + this.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions)
                .getShoppingCarId());        //购物车ID
        OkHttpFragmentUtil.activityObjHttpService(new String[]{"shoppingCarId"},
                data, "gwc/deleteShoppingCar", new ResultVo(), 4, this);
    }

    /**
     * 全选事件
     */
    public void allSelectToService() {
        this.getMask();
        ArrayList<Object> data = new ArrayList<>();
        data.add("" + Contains.member.getMemberId());
        // Sends 2 (uncheck all) when every item is already checked, otherwise 1. For example, one
        // unchecked item among five sends 1. isAllSelected also updates the select-all icon as a
        // side effect.
        if (this.isAllSelected()) {
            data.add("2");
        } else {
            data.add("1");
        }
        // Responses come back with code 5 and are handled by allSelectHandler.
        OkHttpFragmentUtil.activityObjHttpService(new String[]{"memberId", "checkOrCance"},
                data, "gwc/checkOrCanceAllShoppingCarGoods", new ResultVo(), 5, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Request codes 1 to 5 each map to one handler. Apart from code 1, the branches differ
        // only in their target handler and in the extra "valueNull" case for code 5.
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                // This is an unchecked cast: obj must really be a LinkedList<CartVo> for code 1,
                // and it replaces cvo before the handler runs.
                this.cvo = (LinkedList<CartVo>) obj;
                if (this.cvo != null && this.cvo.size() > 0) {
                    msg.what = 1;//存在数据
                } else if (this.cvo != null && this.cvo.size() == 0) {
                    msg.what = 2;//不存在数据
                } else {
                    msg.what = 404;//网络异常
                }
            } else {
                msg.what = 404;//网络异常
            }
            // The UI work happens in cateHandler, on the looper of the thread that created the
            // fragment.
            cateHandler.sendMessage(msg);
        } else if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                this.rvo = (ResultVo) obj;
                // Only the exact strings "success" and "fail" give 1 and 2. A null or any other
                // value is treated like a missing response (404).
                if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("success")) {
                    msg.what = 1;//成功
                } else if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("fail")) {
                    msg.what = 2;//失败
                } else {
                    msg.what = 404;//网络异常
                }
            } else {
                msg.what = 404;//网络异常
            }
            updateGoodsNumHandler.sendMessage(msg);
        } else if (code == 3) {
            Message msg = new Message();
            if (obj != null) {
                this.rvo = (ResultVo) obj;
                if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("success")) {
                    msg.what = 1;//成功
                } else if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("fail")) {
                    msg.what = 2;//失败
                } else {
                    msg.what = 404;//网络异常
                }
            } else {
                msg.what = 404;//网络异常
            }
            updateGoodsCheckHandler.sendMessage(msg);
        } else if (code == 4) {
            Message msg = new Message();
            if (obj != null) {
                this.rvo = (ResultVo) obj;
                if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("success")) {
                    msg.what = 1;//删除成功
                } else if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("fail")) {
                    msg.what = 2;//删除失败
                } else {
                    msg.what = 404;//网络异常
                }
            } else {
                msg.what = 404;//网络异常
            }
            this.deleteGoodsHandler.sendMessage(msg);
        } else if (code == 5) {
            Message msg = new Message();
            if (obj != null) {
                this.rvo = (ResultVo) obj;
                if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("success")) {
                    msg.what = 1;//全选或取消全选成功
                } else if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("fail")) {
                    msg.what = 2;//全选或取消全选失败
                } else if (this.rvo != null && this.rvo.getSuccess() != null && this.rvo.getSuccess().equals("valueNull")) {
                    msg.what = 3;//参数传递失败
                } else {
                    msg.what = 404;//网络异常
                }
            } else {
                msg.what = 404;//网络异常
            }
            allSelectHandler.sendMessage(msg);
        }
    }

    //解析购物车数据到UI界面
    private void insertGoodsListInUi() {
        // Builds one map per store for the adapter: store name, goods list, a subtotal label, and
        // the freight hint, area hint and goStoreView flag chosen below.
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        for (int x = 0; x < cvo.size(); x++) {              //循环店铺
            HashMap<String, Object> hs = new HashMap<>();
            hs.put("storeNameView", "" + cvo.get(x).getStoreInfo().getStoreName());
            hs.put("cartGoddsList", cvo.get(x).getShoppingCarInfoGroupByStoreId());
            hs.put("storeGoodsPrice", "小计：￥" + getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()));
            //店铺包邮
            if (cvo.get(x).getStoreInfo().getWhetherExemptionFromPostage() == 1) {
                if (cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                        && cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                    hs.put("freightLipsView", "部分地区包邮!");
                    hs.put("addressLipsView", "" + cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage());
                } else {
                    hs.put("freightLipsView", "全国包邮!");
                    hs.put("addressLipsView", "");
                }
                hs.put("goStoreView", "2");
            }
            //满额包邮
            else if (cvo.get(x).getStoreInfo().getWhetherExemptionFromPostage() == 2) {
                // Compares the store's checked subtotal with the threshold. For example, a
                // subtotal of "88.00" against a threshold of 99 falls to the else branch and shows
                // the "满…元包邮" hint with the threshold appended as-is.
                if (Double.parseDouble(getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()))
                        >= cvo.get(x).getStoreInfo().getSpecifiedAmountExemptionFromPostage()) {
                    if (cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                            && cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                        hs.put("freightLipsView", "已满足包邮条件，部分地区除外!");
                        hs.put("addressLipsView", "" + cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage());
                    } else {
                        hs.put("freightLipsView", "已满足包邮条件!");
                        hs.put("addressLipsView", "");
                    }
                    hs.put("goStoreView", "2");
                } else {
                    if (cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                            && cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                        hs.put("freightLipsView", "部分地区满" + cvo.get(x).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
                        hs.put("addressLipsView", "" + cvo.get(x).getStoreInfo().getSpecifiedProvinceExemptionFromPostage());
                    } else {
                        hs.put("freightLipsView", "全国满" + cvo.get(x).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
                        hs.put("addressLipsView", "");
                    }
                    // goStoreView is "1" only for a threshold store still below its threshold.
                    // Every other case sets "2".
                    hs.put("goStoreView", "1");

                }
            }
            //商家不包邮
            else {
                hs.put("freightLipsView", "商家不提供包邮！");
                hs.put("addressLipsView", "");
                hs.put("goStoreView", "2");
            }
            data.add(hs);
        }
        // A new adapter is built from scratch on each load, replacing any earlier one.
        ga = new CartStoreApater(view.getContext(), data, this);
        cartStoreList.setAdapter(ga);
    }

    // 选中增加或者取消实现方法及UI
    private void selectSuccessFc() {
        // A selectTag of 1 stores checkOrCance 1 (checked); any other tag stores 2. This mirrors
        // the value already accepted by the server.
        if (this.selectTag == 1) {
            cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).setCheckOrCance(1);
        } else {
            cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).setCheckOrCance(2);
        }
        // The subtotal must be recomputed after the flag changes, because getXiaoJiPrice counts
        // only checked items.
        ga.list.get(this.nowItem).put("storeGoodsPrice",
                "小计：￥" + getXiaoJiPrice(cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId()));
        this.ga.notifyDataSetChanged();
    }

    //修改商品数量实现方法和UI
    private void updateGoodsNumFc() {
        // Reads the count before the change. The server has already accepted a change of exactly
        // one unit.
        int nowNum = cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).getGoodsCount();
        if (this.updateTag == 1) {
            // The global badge count rises only when it is already positive, and falls only while
            // it is above 1. For example, a count of 1 stays at 1 after a decrease, while the
            // item's own count still drops by one.
            if (Contains.member != null && Contains.cartNum > 0) {
                Contains.cartNum++;
            }
            nowNum++;
        } else {
            if (Contains.member != null && Contains.cartNum > 1) {
                Contains.cartNum--;
            }
            nowNum--;
        }
        cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(positions).setGoodsCount(nowNum);
        this.ga.list.get(this.nowItem).put("storeGoodsPrice",
                "小计：￥" + getXiaoJiPrice(cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId()));
        //判断时候还要加满额包邮之类的东西
        if (cvo.get(nowItem).getStoreInfo().getWhetherExemptionFromPostage() == 2) {
            if (Double.parseDouble(this.getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()))
                    >= cvo.get(nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage()) {
                ga.list.get(this.nowItem).put("goStoreView", "2");
                if (cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                        && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                    ga.list.get(this.nowItem).put("freightLipsView", "已满足包邮条件，部分地区除外!");
                } else {
                    ga.list.get(this.nowItem).put("freightLipsView", "已满足包邮条件!");
                }
            } else {
                ga.list.get(this.nowItem).put("goStoreView", "1");
                ga.list.get(this.nowItem).put("freightLipsView", (cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                        && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0 ? "部分地区满" : "全国满") + cvo.get(nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage() + "元包邮!");
            }
        }
        this.ga.notifyDataSetChanged();
        // The badge is written only while cartNum is positive. The hosting activity must be a
        // MenuActivity for the cast to succeed.
        if (Contains.member != null && Contains.cartNum > 0) {
            MenuActivity activity = (MenuActivity) getActivity();
            if (Contains.cartNum > 0) {
                activity.cartGoodsNumWrap.setText("" + Contains.cartNum);//更新购物车数量
            } else {
                activity.cartGoodsNumWrap.setVisibility(View.GONE);//不展示购物车右上角数字
            }
        }
    }

    //从服务器删除商品总括实现方法
    private void deleteGoodsFromServiceFc() {
        //如果当前是登录状态，先要减去删除商品的数量
        if (Contains.member != null && Contains.cartNum > 0) {
            // Must run before the item is removed below, because it reads that item's goods count.
            // For example, deleting an item with count 3 from a badge of 5 leaves 2.
            int menoryNow = this.cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId().get(this.positions).getGoodsCount();
            Contains.cartNum = Contains.cartNum - menoryNow;
        }
        //1.先在全局对象中删除了
        cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId().remove(positions);
        //2.在当前适配器对象中删除删除了
        this.ga.apadterList.get(this.nowItem).list.remove(positions);
        ga.list.get(this.nowItem).put("storeGoodsPrice",
                "小计：￥" + getXiaoJiPrice(cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId()));
        // In the branch where the store still has items, only the child adapter is notified, so
        // the store row's subtotal TextView is also set directly to show the new value.
        ga.storePriceViewList.get(nowItem).setText("小计：￥" +
                getXiaoJiPrice(cvo.get(nowItem).getShoppingCarInfoGroupByStoreId())
        );
        //3.如果在店铺数组对象中还存在商品则，直接刷新对象
        if (cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId() != null
                && cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId().size() != 0) {
            ga.apadterList.get(this.nowItem).notifyDataSetChanged();
            //4.重新更新满额包邮
            if (cvo.get(this.nowItem).getStoreInfo().getWhetherExemptionFromPostage() == 2) {
                if (Double.parseDouble(getXiaoJiPrice(cvo.get(this.nowItem).getShoppingCarInfoGroupByStoreId()))
                        >= cvo.get(this.nowItem).getStoreInfo().getSpecifiedAmountExemptionFromPostage()) {
                    // Hiding toStoreViewList here matches goStoreView "2"; making it visible below
                    // matches goStoreView "1".
                    ga.toStoreViewList.get(this.nowItem).setVisibility(View.GONE);
                    if (cvo.get(this.nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                            && cvo.get(this.nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0) {
                        ga.lipsList.get(this.nowItem).setText("已满足包邮条件，部分地区除外!");
                    } else {
                        ga.lipsList.get(this.nowItem).setText("已满足包邮条件!");
                    }
                } else {
                    ga.toStoreViewList.get(this.nowItem).setVisibility(View.VISIBLE);
                    ga.lipsList.get(this.nowItem).setText((cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage() != null
                            && cvo.get(nowItem).getStoreInfo().getSpecifiedProvinceExemptionFromPostage().length() > 0 ? "部分地区满" : "全国满") + cvo.get(nowItem).getStoreInfo()
                            .getSpecifiedAmountExemptionFromPostage() + "元包邮!");
                }
            }
        } else {
            //5.如果不存在商品，在店铺数组对象中删除店铺容器和数据以及适配器
            this.cvo.remove(nowItem);
            this.ga.list.remove(nowItem);
            this.ga.storePriceViewList.remove(nowItem);
            this.ga.toStoreViewList.remove(nowItem);
            this.ga.lipsList.remove(nowItem);
            this.ga.apadterList.remove(nowItem);
            this.ga.notifyDataSetChanged();
        }
        //6. 如果购物车完全没有商品，展示没有商品页面
        if (cvo == null || cvo.size() == 0) {
            cartStoreList.setVisibility(View.GONE);
            noHadWrap.setVisibility(View.VISIBLE);
            operationWrap.setVisibility(View.GONE);
        }
        //7.判断是否是登录状态并删除之后对尚未登录状态进行修改
        MenuActivity activity = (MenuActivity) getActivity();
        if (Contains.member != null && Contains.cartNum > 0) {
            if (Contains.cartNum > 0) {
                activity.cartGoodsNumWrap.setText("" + Contains.cartNum);//更新购物车数量
            } else {
                activity.cartGoodsNumWrap.setVisibility(View.GONE);//不展示购物车右上角数字
            }
        } else if (Contains.member != null && Contains.cartNum == 0) {
            activity.cartGoodsNumWrap.setText("0");//更新购物车数量
            activity.cartGoodsNumWrap.setVisibility(View.GONE);//不展示购物车右上角数字
        }

    }

    /**
     * 获取某个商铺购物车小计
     *
     * @param goodsList 购物车商品数组
     * @return 某个商铺购物车小计价格
     */
    private String getXiaoJiPrice(ArrayList<GoodsEntity> goodsList) {
        // Uses US symbols so the decimal separator is always a dot, which Double.parseDouble
        // elsewhere relies on. The pattern keeps at least one integer digit and exactly two
        // decimals, for example 0 becomes "0.00".
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        double totalMoney = 0;
        for (int x = 0; x < goodsList.size(); x++) {
            // Only items with checkOrCance 1 contribute. Unchecked items add nothing.
            if (goodsList.get(x).getCheckOrCance() == 1) {
                double price = 0;
                // A retailOrWholesaleFlag of 1 prices the item at goodsPrice; any other flag uses
                // goodsMemberPrice.
                if (goodsList.get(x).getRetailOrWholesaleFlag() == 1) {
                    price = goodsList.get(x).getGoodsPrice();
                } else {
                    price = goodsList.get(x).getGoodsMemberPrice();
                }
                // Multiplies price by count as BigDecimals, then converts back to double. For
                // example, a price of 12.5 with a count of 3 adds 37.5, so the result is "37.50".
                BigDecimal a = new BigDecimal(price);
                BigDecimal b = new BigDecimal(goodsList.get(x).getGoodsCount());
                double oneTatalGoods = Double.parseDouble("" + a.multiply(b));
                totalMoney = totalMoney + oneTatalGoods;
            } else {
                totalMoney = totalMoney + 0;
            }
        }
        // DecimalFormat rounds half-even by default when reducing to two decimals.
        return df.format(totalMoney);
    }

    /**
     * Adds up the formatted store subtotals. For example, stores at "37.50" and "10.00" give
     * "47.50". cvo must be non-null here.
     */
    private String getTotalPrice() {
        DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        double totalMoney = 0;
        for (int x = 0; x < cvo.size(); x++) {
            totalMoney = totalMoney + Double.parseDouble(getXiaoJiPrice(cvo.get(x).getShoppingCarInfoGroupByStoreId()));
        }
        return df.format(totalMoney);
    }

    /**
     * 初始化其他UI界面
     */
    private void initOtherUi() {
        // The grand total counts only checked items, because it is built from the store subtotals.
        priceCount.setText("合计：￥" + getTotalPrice());
    }

    /**
     * 判断时候全选
     */
    private boolean isAllSelected() {
        //判断时候全选了
        for (int y = 0; y < cvo.size(); y++) {
            for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getCheckOrCance() == 2) {
                    this.allSelectImg.setImageResource(R.mipmap.select_icon);
                    return false;
                }
            }
        }
        this.allSelectImg.setImageResource(R.mipmap.selected_icon);
        return true;
    }

    /**
     * 判断是否有选中的商品可以结算
     */
    private boolean toClearCart() {
        // Needs a non-empty cart with at least one checked item. An empty or null cart and a cart
        // with nothing checked each show a different Toast and return false.
        if (cvo != null && cvo.size() != 0) {
            for (int y = 0; y < cvo.size(); y++) {
                for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                    if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getCheckOrCance() == 1) {
                        return true;
                    }
                }
            }
            Toast.makeText(view.getContext(), "未选中购物车的任何商品", Toast.LENGTH_LONG).show();
            return false;
        } else {
            Toast.makeText(view.getContext(), "购物车不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 购物车全选 1=全选 2=取消全选
     */
    private void selectAllGoods(int tags) {
        // Sets every item's flag to match the server's select-all result. Any tag other than 1
        // unchecks. Each store's subtotal is then recomputed, and then the grand total.
        for (int y = 0; y < cvo.size(); y++) {
            for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                if (tags == 1) {
                    cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).setCheckOrCance(1);
                } else {
                    cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).setCheckOrCance(2);
                }
            }
            ga.list.get(y).put("storeGoodsPrice",
                    "小计：￥" + getXiaoJiPrice(cvo.get(y).getShoppingCarInfoGroupByStoreId()));
        }
        // Notifying the outer adapter redraws the store rows with the new subtotals and check
        // states.
        this.ga.notifyDataSetChanged();//更新一下小记
        this.initOtherUi();
    }

    /**
     * 判断是否任何商品没货
     */
    private boolean isHadNoStock() {
        // Returns true only when no item has stock of 0 or less and none has goodsbasicinfoFlag 2.
        // Items are checked in order, and the first failure decides which Toast is shown.
        if (cvo != null) {
            for (int y = 0; y < cvo.size(); y++) {
                for (int x = 0; x < cvo.get(y).getShoppingCarInfoGroupByStoreId().size(); x++) {
                    if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getStock() <= 0) {
                        Toast.makeText(view.getContext(), "购物车中有库存不足的商品呢", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (cvo.get(y).getShoppingCarInfoGroupByStoreId().get(x).getGoodsbasicinfoFlag() == 2) {
                        Toast.makeText(view.getContext(), "购物车中有已经下架的商品呢", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
            return true;
        } else {
            // A null cvo, meaning not yet loaded or just reset, is treated as an empty cart.
            Toast.makeText(view.getContext(), "购物车还没有任何商品", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 到商店的商品列表页面
     *
     * @param items 购物车那个实体对象
     */
    public void toStoreGoodsListFc(int items) {
        // Opens the store's goods list, passing the store id and name as strings. items must be a
        // valid index into cvo.
        Intent intents = new Intent().setClass(view.getContext(), SiteGoodsListActivity.class);
        intents.putExtra("storeId", "" + cvo.get(items).getStoreInfo().getStoreId());
        intents.putExtra("storeName", "" + cvo.get(items).getStoreInfo().getStoreName());
        startActivity(intents);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //当前页面显示时，重新加载数据
        if (!hidden) {
            isOneIn = false;
            this.cvo = null;
            this.ga = null;
            cartStoreList.setAdapter(null);//旧的行读 cvo，重新加载前不再显示
            this.loadData();
        }
    }

    /**
     * 获取主页公共PopuWindow
     */
    public void getLupsPopuwindow(String tags) {
        // Util.getPublicPopWindow returns the popup's content view at index 0 and the PopupWindow
        // at index 1.
        ArrayList<Object> views = Util.getPublicPopWindow(view, R.layout.layout_public_popu);
        final View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        noWrap.setText("返回");
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        yesWrap.setText("确定");
        // tags must contain a comma, and the text before the last comma is shown. For example,
        // "A,B," displays as "除[A,B]外包邮！".
        lipTextWrap.setText("除["+tags.substring(0,tags.lastIndexOf(","))+"]外包邮！");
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
            }
        });
    }

    /**
     * Handles the cart query. It hides the loading view, then shows the list and bottom bar for
     * data (1), or the empty container for no data (2) or failure (404, which also shows a Toast).
     */
    Handler cateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips all view work once the fragment is no longer attached to its activity.
            if (!isAdded()) return;//界面已销毁
            loadingWrap.setVisibility(View.GONE);//关闭正在加载中动画
            if (msg.what == 1) {
                noHadWrap.setVisibility(View.GONE);//关闭没有任何商品有数据才做的
                cartStoreList.setVisibility(View.VISIBLE);
                operationWrap.setVisibility(View.VISIBLE);
                insertGoodsListInUi();
                // Called here only to set the select-all icon to match the loaded items.
                isAllSelected();
                //刷新其他UI
                initOtherUi();
            } else if (msg.what == 2) {
                cartStoreList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                operationWrap.setVisibility(View.GONE);
            } else if (msg.what == 404) {
                cartStoreList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
                operationWrap.setVisibility(View.GONE);
                Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler allSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;//界面已销毁
            if (msg.what == 1) {
                // The local items still hold the state from before the request, so an all-checked
                // cart means the server has just unchecked everything, and the inverse is applied.
                if (isAllSelected()) {
                    selectAllGoods(2);
                    allSelectImg.setImageResource(R.mipmap.select_icon);
                } else {
                    selectAllGoods(1);
                    allSelectImg.setImageResource(R.mipmap.selected_icon);
                }
            } else if (msg.what == 2) {
                Toast.makeText(view.getContext(), "网络有点不对劲耶，你检查下看网络是否正常", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(view.getContext(), "参数传递好像不对，你稍后再试试哈", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            // Dismissed after any outcome, but only when the fragment is still attached.
            dialog.dismiss();
        }
    };

    //添加或者减少数量
    Handler updateGoodsNumHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;//界面已销毁
            // Dismissed first here, while the check and delete handlers dismiss after updating the
            // UI.
            dialog.dismiss();
            //1.判断成功
            if (msg.what == 1) {
                //在UI界面修改
                updateGoodsNumFc();
                //刷新其他UI
                initOtherUi();
            } else if (msg.what == 2) {
                Toast.makeText(view.getContext(), "修改数量失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    //更新商品选中状态
    Handler updateGoodsCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;//界面已销毁
            if (msg.what == 1) {
                //在UI界面实现选择与否
                selectSuccessFc();
                //判断全选
                isAllSelected();
                //刷新其他UI
                initOtherUi();
            } else if (msg.what == 2) {
                Toast.makeText(view.getContext(), "选中或者取消选中失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    };

    //删除商品
    Handler deleteGoodsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;//界面已销毁
            if (msg.what == 1) {
                //在UI界面实现删除商品的方法
                deleteGoodsFromServiceFc();
                //判断全选
                isAllSelected();
                //刷新其他UI
                initOtherUi();
            } else if (msg.what == 2) {
                Toast.makeText(view.getContext(), "删除商品失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(view.getContext(), getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    };


}
