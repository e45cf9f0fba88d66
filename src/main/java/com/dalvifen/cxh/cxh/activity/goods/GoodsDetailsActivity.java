/*
 * Shows one product's detail page and lets the user change the quantity, add the product to the
 * cart or buy it at once, save it to their collection, share it to WeChat and open related
 * screens. onCreate reads the product id, share id and wholesale flag from the intent, then starts
 * the detail request. Each OkHttpUtil call passes a numeric tag (1 details, 2 cart, 3 collection,
 * 4 detail images), and resultOnActivity uses that tag to turn the reply into a Message code for
 * one of four Handlers, which update the UI on the main thread. The loading dialog from getMask,
 * the loaded gvo and rvo, and the static Contains.member and Contains.cartNum are shared across
 * these steps.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.activity.order.SureOrderActivity;
import com.dalvifen.cxh.cxh.activity.store.ScanFromActivity;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;
import com.dalvifen.cxh.cxh.apater.GoodsComApater;
import com.dalvifen.cxh.cxh.apater.GoodsFromImgApater;
import com.dalvifen.cxh.cxh.apater.HotGoodsApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.GoodsDetailsVo;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.entity.TestGoodsImgEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.MyGridView;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;
import com.dalvifen.cxh.cxh.view.other.SlideShowView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetailsActivity extends BaseActivity {

    // 布局文件参数定义

    private LinearLayout returnWrap;
    /**
     * Tapping this block asks the server to save the product to the member's collection;
     * collectionText and collectionIcon then show the result.
     */
    private LinearLayout collectionWrap;
    private TextView collectionText;
    private ImageView collectionIcon;
    /**
     * Minus button for the quantity in goodsNumWrap; it never goes below 1, or below the minimum
     * batch size in wholesale mode.
     */
    private TextView reduceWrap;
    private TextView goodsNameWrap;
    private TextView goodsPrice;
    private TextView goodUnitWrap;
    private TextView salesVolumeWrap;
    private TextView praiseRate;
    private TextView stockWrap;
    private TextView goodsSpecificationsWrap;
    private TextView goodsPlaceOfOriginWrap;
    private TextView commodityRviewCount;
    private TextView noCommodityRviewWrap;
    private NmoreListView commentList;
    private TextView allCommodityRviewWrap;
    private TextView cartGoodsNumWrap;
    private TextView buyNowSubmit;
    private Dialog dialog;
    private Intent intent;
    /**
     * Detail reply set in resultOnActivity for tag 1; stays null until then, so every click that
     * needs product data checks it first.
     */
    private GoodsDetailsVo gvo;
    private SlideShowView goodsImgWrap;
    private String goodsbasicInfoId;
    /**
     * Id of the member who shared the link that opened this screen; it is sent as shareMemberId
     * when adding to the cart, or as an empty string if absent.
     */
    private String shareId;
    /**
     * True when the launching intent carries any non-null "wholesale" extra, whatever its value;
     * it switches price, starting quantity, lower limit and the cart flag to wholesale.
     */
    private boolean isWholesale;
    /**
     * Set just before joinCartToService and read later in joinCartHandler to decide between
     * opening order confirmation and staying on this page.
     */
    private boolean isBuyNow;//立即购买
    private TextView plusWrap;
    /**
     * Holds the chosen quantity as text; minus, plus, add-to-cart and buy-now all parse it with
     * Integer.parseInt, so it must always hold a whole number.
     */
    private TextView goodsNumWrap;
    private TextView joinCartWrap;
    /**
     * Last ResultVo reply; the cart (tag 2) and collection (tag 3) replies both write it, and
     * joinCartHandler reads its goods count.
     */
    private ResultVo rvo;
    private ImageView cartWrap;
    private MyGridView recommendList;
    private ImageView shareWrap;
    private RelativeLayout goodsFromWrap;
    private TextView openDetailWrap;
    private TextView stringNameView;
    private TextView goStoreView;
    private TextView freeShippingWrap;
    private TextView saleAreaView;
    private NmoreListView goodImgDetails;
    /**
     * Detail image entries from the tag 4 reply, turned into rows by inittGoodsFromImg.
     */
    private LinkedList<TestGoodsImgEntity> googsFromImgList;
    /**
     * Handles the detail reply (tag 1): code 1 fills the page, and codes 2, 3 and 404 show a
     * toast. For every code it then closes the loading dialog and asks for the detail images, so
     * the image request always follows the detail request, whatever its outcome.
     */
    @SuppressLint("HandlerLeak")

    Handler gdHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns before touching views once the activity is destroyed, because onDestroy has
            // set the view fields to null by then.
            if (isDestroyed()) return;
            if (msg.what == 1) {
                insertDataInUi();
            } else if (msg.what == 2) {
                Toast.makeText(GoodsDetailsActivity.this, "服务器返回数据异常", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(GoodsDetailsActivity.this, "服务器返回数据异常", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                Toast.makeText(GoodsDetailsActivity.this,
                        GoodsDetailsActivity.this.getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
            queryGoodsFromImgFromService();//获取商品详情图片
        }

        ;
    };
    /**
     * Handles the add-to-cart reply (tag 2). Code 1 either opens order confirmation (buy now) or
     * bumps the cart badge (add to cart). Codes 2 to 7 map to the server's status strings, and any
     * other code, in practice 404, shows the no-network message.
     */
    @SuppressLint("HandlerLeak")

    Handler joinCartHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1 && isBuyNow) {
                // For buy now, the static cart count is replaced by the count the server returns,
                // not added to, before the order confirmation screen opens.
                Contains.cartNum = rvo.getGoodsCount();
                startActivity(new Intent().setClass(GoodsDetailsActivity.this, SureOrderActivity.class));
            } else if (msg.what == 1) {
                alredyJoinCart();
                Toast.makeText(GoodsDetailsActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(GoodsDetailsActivity.this, "该商品已经加入购物车啦", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(GoodsDetailsActivity.this, "加入购物车数量超出库存啦", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(GoodsDetailsActivity.this, "加入购物车数量超出库存啦", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                Toast.makeText(GoodsDetailsActivity.this, "商品信息不存在", Toast.LENGTH_LONG).show();
            } else if (msg.what == 6) {
                Toast.makeText(GoodsDetailsActivity.this, "此次加入购物车有推荐人，但分享人会员信息不存在", Toast.LENGTH_LONG).show();
            } else if (msg.what == 7) {
                Toast.makeText(GoodsDetailsActivity.this, "加入购物车失败", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(GoodsDetailsActivity.this,
                        GoodsDetailsActivity.this.getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }

        ;
    };
    /**
     * Handles the collection reply (tag 3): on success it marks gvo as collected and redraws the
     * button. It shows a toast for "already collected" and for "bad parameters", and the
     * no-network text for anything else.
     */
    @SuppressLint("HandlerLeak")

    Handler addCollHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();

            if (msg.what == 1) {
                gvo.setCollectionStatu(true);
                collectionGoodsFc();
            } else if (msg.what == 2) {
                Toast.makeText(GoodsDetailsActivity.this, "该商品已经被你收藏起来啦", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(GoodsDetailsActivity.this, "参数不正确，快联系客服吧", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(GoodsDetailsActivity.this,
                        GoodsDetailsActivity.this.getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }

        ;
    };
    /**
     * Handles the detail image reply (tag 4). Only code 1, a non-empty list, fills the image list,
     * and codes 2 and 3 do nothing. This handler has no isDestroyed check and does not dismiss the
     * dialog, which gdHandler has already closed.
     */
    @SuppressLint("HandlerLeak")

    Handler fromImgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                inittGoodsFromImg();
            } else if (msg.what == 2) {

            } else if (msg.what == 3) {
            } else if (msg.what == 404) {
                Toast.makeText(GoodsDetailsActivity.this,
                        GoodsDetailsActivity.this.getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetails);
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Contains.member != null && Contains.cartNum > 0) {
            cartGoodsNumWrap.setText("" + Contains.cartNum);
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
        } else {
            cartGoodsNumWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        collectionWrap = (LinearLayout) findViewById(R.id.collectionWrap);
        collectionWrap.setOnClickListener(this);
        collectionText = (TextView) findViewById(R.id.collectionText);
        collectionIcon = (ImageView) findViewById(R.id.collectionIcon);
        reduceWrap = (TextView) findViewById(R.id.reduceWrap);
        goodsNameWrap = (TextView) findViewById(R.id.goodsNameWrap);
        goodsPrice = (TextView) findViewById(R.id.goodsPrice);
        goodUnitWrap = (TextView) findViewById(R.id.goodUnitWrap);
        salesVolumeWrap = (TextView) findViewById(R.id.salesVolumeWrap);
        praiseRate = (TextView) findViewById(R.id.praiseRate);
        stockWrap = (TextView) findViewById(R.id.stockWrap);
        goodsSpecificationsWrap = (TextView) findViewById(R.id.goodsSpecificationsWrap);
        goodsPlaceOfOriginWrap = (TextView) findViewById(R.id.goodsPlaceOfOriginWrap);
        commodityRviewCount = (TextView) findViewById(R.id.commodityRviewCount);
        noCommodityRviewWrap = (TextView) findViewById(R.id.noCommodityRviewWrap);
        commentList = (NmoreListView) findViewById(R.id.commentList);
        allCommodityRviewWrap = (TextView) findViewById(R.id.allCommodityRviewWrap);
        cartGoodsNumWrap = (TextView) findViewById(R.id.cartGoodsNumWrap);
        buyNowSubmit = (TextView) findViewById(R.id.buyNowSubmit);
        recommendList = (MyGridView) findViewById(R.id.recommendList);
        goodsFromWrap = (RelativeLayout) findViewById(R.id.goodsFromWrap);
        openDetailWrap = (TextView) findViewById(R.id.openDetailWrap);
        stringNameView = (TextView) findViewById(R.id.stringNameView);
        freeShippingWrap = (TextView) findViewById(R.id.freeShippingWrap);
        saleAreaView = (TextView) findViewById(R.id.saleAreaView);
        goodsFromWrap.setOnClickListener(this);
        recommendList.setFocusable(false);
        buyNowSubmit.setOnClickListener(this);
        cartWrap = (ImageView) findViewById(R.id.cartWrap);
        cartWrap.setOnClickListener(this);
        allCommodityRviewWrap.setOnClickListener(this);
        goodsImgWrap = (SlideShowView) findViewById(R.id.goodsImgWrap);
        reduceWrap.setOnClickListener(this);
        plusWrap = (TextView) findViewById(R.id.plusWrap);
        plusWrap.setOnClickListener(this);
        goodsNumWrap = (TextView) findViewById(R.id.goodsNumWrap);
        joinCartWrap = (TextView) findViewById(R.id.joinCartWrap);
        joinCartWrap.setOnClickListener(this);
        shareWrap = (ImageView) findViewById(R.id.shareWrap);
        shareWrap.setOnClickListener(this);
        goStoreView = (TextView) findViewById(R.id.goStoreView);
        goStoreView.setOnClickListener(this);
        goodImgDetails = (NmoreListView) findViewById(R.id.goodImgDetails);
        // 接收数据
        intent = getIntent();
        if (intent != null && intent.hasExtra("goodsbasicInfoId")
                && intent.getStringExtra("goodsbasicInfoId") != null) {
            goodsbasicInfoId = intent.getStringExtra("goodsbasicInfoId");
        }
        if (intent != null && intent.hasExtra("shareId") && intent.getStringExtra("shareId") != null) {
            shareId = intent.getStringExtra("shareId");
        }
        if (intent != null && intent.hasExtra("wholesale") && intent.getStringExtra("wholesale") != null) {
            isWholesale = true;
        } else {
            isWholesale = false;
        }

    }

    @Override
    public void loadData() {
        super.loadData();
        if (goodsbasicInfoId != null) {
            getMask();// 开启遮罩
            queryGoodsFromService();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.cartWrap:
                if (Contains.member != null && Contains.member.getMemberId() != 0) {
                    // When the launching intent carries "activityCart", this screen just finishes
                    // instead of starting another CartActivity. The local intent below hides the
                    // field of the same name.
                    if (intent != null && intent.hasExtra("activityCart")) {
                        finish();
                    } else {
                        Intent intent = new Intent().setClass(this, CartActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent loginIntent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.shareWrap:
                if (Contains.member != null && Contains.member.getMemberId() != 0) {
                    getLipPopu();
                } else {
                    Intent loginIntent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.collectionWrap:
                // Unlike the other member checks, this one needs only a non-null member and does
                // not test for memberId 0.
                if (Contains.member != null) {
                    if (gvo == null || gvo.getGoodsDetials() == null) break;//详情未加载
                    getMask();
                    addCollToService();
                } else {
                    Intent loginIntent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.goodsFromWrap:
                if (gvo == null || gvo.getGoodsDetials() == null) break;//详情未加载
                Intent goodsFromIntent = new Intent().setClass(this, ScanFromActivity.class);
                goodsFromIntent.putExtra("id", "" + gvo.getGoodsDetials().getGoodsbasicInfoId());
                startActivity(goodsFromIntent);
                break;
            case R.id.goStoreView:
                if (gvo == null || gvo.getGoodsDetials() == null) break;//详情未加载
                Intent intents = new Intent().setClass(this, SiteGoodsListActivity.class);
                intents.putExtra("storeId", "" + gvo.getGoodsDetials().getStoreId());
                intents.putExtra("storeName", "" + gvo.getGoodsDetials().getStoreName());
                // The store address is the province, city and county texts joined with no
                // separator.
                intents.putExtra("storeAddress", gvo.getGoodsDetials().getProvinceText() +
                                gvo.getGoodsDetials().getCityText() +
                                gvo.getGoodsDetials().getCountyText()
                );
                startActivity(intents);
                break;
            case R.id.allCommodityRviewWrap:
                Intent comIntent = new Intent().setClass(this, GoodsComActivity.class);
                comIntent.putExtra("goodsbasicInfoId", goodsbasicInfoId);
                startActivity(comIntent);
                break;
            case R.id.reduceWrap:
                if (goodsNumWrap != null && goodsNumWrap.getText() != null && gvo != null && gvo.getGoodsDetials() != null) {
                    int num = Integer.parseInt(goodsNumWrap.getText().toString());
                    if (isWholesale) {
                        // Wholesale lower limit is the minimum batch size. For example, with a
                        // minimum of 10, a count of 11 drops to 10, while a count of 10 stays at
                        // 10 and shows the minimum-batch toast.
                        if (num > gvo.getGoodsDetials().getMemberPriceMiniCount()) {
                            num = num - 1;
                            goodsNumWrap.setText("" + num);
                        } else {
                            goodsNumWrap.setText("" + gvo.getGoodsDetials().getMemberPriceMiniCount());
                            Toast.makeText(this, "最低起批量为" + gvo.getGoodsDetials().getMemberPriceMiniCount(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (num > 1) {
                            num = num - 1;
                            goodsNumWrap.setText("" + num);
                        } else {
                            goodsNumWrap.setText("1");
                        }
                    }
                }
                break;
            case R.id.plusWrap:
                if (goodsNumWrap != null && goodsNumWrap.getText() != null && gvo != null && gvo.getGoodsDetials() != null) {
                    int num = Integer.parseInt(goodsNumWrap.getText().toString());
                    // The upper limit is the stock. With stock 5, a count of 4 rises to 5, and at
                    // 5 the out-of-stock toast appears instead.
                    if (num < gvo.getGoodsDetials().getStock()) {
                        num = num + 1;
                        goodsNumWrap.setText("" + num);
                    } else {
                        Toast.makeText(this, "商品库存不足", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.joinCartWrap:
                // When details are missing, a data-error toast is shown; when details are loaded
                // but no one is logged in, the login screen opens. Only with both present does the
                // stock check run.
                if (gvo == null || gvo.getGoodsDetials() == null
                        || Contains.member == null || Contains.member.getMemberId() == 0) {
                    if (gvo != null && gvo.getGoodsDetials() != null) {
                        if (Contains.member == null || Contains.member.getMemberId() == 0) {
                            Intent loginIntent = new Intent().setClass(this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Toast.makeText(this, "商品数据异常，无法加入购物车", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The count may equal the stock. isBuyNow must be cleared here so
                    // joinCartHandler treats a success as a plain add-to-cart.
                    if (Integer.parseInt(goodsNumWrap.getText().toString()) <= gvo.getGoodsDetials().getStock()) {
                        isBuyNow = false;
                        getMask();
                        joinCartToService();
                    } else {
                        Toast.makeText(this, "商品库存没有那么多了哦", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.buyNowSubmit:
                if (gvo == null || gvo.getGoodsDetials() == null
                        || Contains.member == null || Contains.member.getMemberId() == 0) {
                    if (gvo != null && gvo.getGoodsDetials() != null) {
                        if (Contains.member == null || Contains.member.getMemberId() == 0) {
                            Intent loginIntent = new Intent().setClass(this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Toast.makeText(this, "商品数据异常，无法立即购买哦", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Same rule as add-to-cart, written the other way round: a count above the
                    // stock is refused. Setting isBuyNow makes the same cart request carry
                    // addStatu "2" and sends the user to order confirmation on success.
                    if (Integer.parseInt(goodsNumWrap.getText().toString()) > gvo.getGoodsDetials().getStock()) {
                        Toast.makeText(this, "商品库存没有那么多了哦", Toast.LENGTH_LONG).show();
                    } else {
                        isBuyNow = true;
                        getMask();
                        joinCartToService();
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Redraws the collection button from gvo's collection flag, but only while collectionText
     * holds non-empty text, so an empty label is left unchanged.
     */
    private void collectionGoodsFc() {
        if (collectionText != null && collectionText.getText() != null
                && !collectionText.getText().equals("")) {
            if (!gvo.isCollectionStatu()) {
                collectionText.setText("收藏商品");
                collectionIcon.setImageResource(R.mipmap.collection_icon);
            } else {
                collectionText.setText("已收藏");
                collectionIcon.setImageResource(R.mipmap.collectioned_icon);
            }
        }
    }

    /**
     * 开启遮罩
     *
     */
    public void getMask() {
        // Util.getMask returns a list whose second entry is the loading Dialog. Each call replaces
        // the stored reference, and the handlers dismiss whichever dialog was stored last.
        ArrayList<Object> mAl = Util.getMask(this, R.layout.layout_loading);
        dialog = (Dialog) mAl.get(1);
    }

    /**
     * 执行商品详情请求
     */
    private void queryGoodsFromService() {
        // The values are matched to the key array by position: product id, mobileType "1", and the
        // member id only when someone is logged in. The logged-out call passes two keys so the
        // arrays stay the same length.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + goodsbasicInfoId);
        data.add("1");
        if (Contains.member != null) {
            data.add("" + Contains.member.getMemberId());
            OkHttpUtil.activityObjHttpServiceGet(new String[]{
                            "goodsbasicInfoId",
                            "mobileType",
                            "memberId"},
                    data, "sp/queryGoodsForDetails",
                    new GoodsDetailsVo(), 1, this);
        } else {
            OkHttpUtil.activityObjHttpServiceGet(new String[]{
                            "goodsbasicInfoId",
                            "mobileType"},
                    data, "sp/queryGoodsForDetails",
                    new GoodsDetailsVo(), 1, this);
        }
    }

    /**
     * 执行商品详情图片请求
     */
    private void queryGoodsFromImgFromService() {
        // The TypeToken captures the generic LinkedList<TestGoodsImgEntity> type, so the list
        // reply can be parsed into that element type instead of raw maps.
        Type type = new TypeToken<LinkedList<TestGoodsImgEntity>>() {
        }.getType();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + goodsbasicInfoId);
        OkHttpUtil.activityListHttpServiceGet(new String[]{
                        "testGoodsId"},
                data, "tgF/getTestgoodsdetailspicList",
                type, 4, this);
    }

    /**
     * 加入购物车
     *
     */
    private void joinCartToService() {
        // The seven values follow the key array order below. addStatu is "2" for buy now and "1"
        // for add-to-cart, retailOrWholesaleFlag is "2" for wholesale and "1" for retail, and a
        // missing share id is sent as an empty string. The quantity is sent as the text shown in
        // goodsNumWrap.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + goodsbasicInfoId);
        data.add("" + Contains.member.getMemberId());
        data.add("" + gvo.getGoodsDetials().getStoreId());
        data.add("" + goodsNumWrap.getText());
        data.add(isBuyNow ? "2" : "1");
        if (isWholesale) {
            data.add("2");
        } else {
            data.add("1");
        }
        if (shareId == null) {
            data.add("");
        } else {
            data.add("" + shareId);
        }
        OkHttpUtil.activityObjHttpService(new String[]{
                        "goodsbasicInfoId",
                        "memberId",
                        "storeId",
                        "goodsCount",
                        "addStatu",
                        "retailOrWholesaleFlag",
                        "shareMemberId"},
                data, "gwc/addShoppingCar",
                new ResultVo(), 2, this);
    }

    private void addCollToService() {
        // Sends product, member and store ids. Callers must make sure a member is logged in and
        // gvo details are loaded, because both are dereferenced here.
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + goodsbasicInfoId);
        data.add("" + Contains.member.getMemberId());
        data.add("" + gvo.getGoodsDetials().getStoreId());
        OkHttpUtil.activityObjHttpService(new String[]{
                        "goodsbasicInfoId",
                        "memberId",
                        "storeId"},
                data, "collection/addMemberCollection",
                new ResultVo(), 3,
                this);
    }

    @Override
    public void resultOnActivity(Object obj, int identification) {
        super.resultOnActivity(obj, identification);
        if (identification == 1) {
            Message msg = new Message();
            if (obj != null) {
                gvo = (GoodsDetailsVo) obj;
                // Code 1 needs the details object; a reply without details yields 2, which the
                // handler shows as a data error.
                if (gvo != null && !gvo.equals("") && gvo.getGoodsDetials() != null) {
                    msg.what = 1;
                } else if (gvo != null && !gvo.equals("") && gvo.getGoodsDetials() == null) {
                    msg.what = 2;
                } else if (gvo != null && gvo.equals("")) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            gdHandler.sendMessage(msg);
        } else if (identification == 2) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("exist")) {
                    msg.what = 2;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("underStock")) {
                    msg.what = 3;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("existAndUnderStock")) {
                    msg.what = 4;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("goodsInfoNotExist")) {
                    msg.what = 5;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("memberInfoNotExist")) {
                    msg.what = 6;
                } else {
                    msg.what = 7;
                }
            } else {
                msg.what = 404;
            }
            joinCartHandler.sendMessage(msg);
        } else if (identification == 3) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;

                // For collection replies, "success" is 1, "exist" is 2, "requestNull" is 3, and
                // any other string falls to 404, which the handler shows as the no-network
                // message.
                if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("exist")) {
                    msg.what = 2;
                } else if (rvo != null && !rvo.equals("") && rvo.getSuccess() != null
                        && rvo.getSuccess().equals("requestNull")) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            addCollHandler.sendMessage(msg);
        } else if (identification == 4) {
            Message msg = new Message();
            if (obj != null) {
                // An empty list yields 2, which fromImgHandler ignores, so the detail image list
                // is only filled when there is at least one entry.
                googsFromImgList = (LinkedList<TestGoodsImgEntity>) obj;
                if (googsFromImgList != null && googsFromImgList.size() > 0) {
                    msg.what = 1;
                } else if (googsFromImgList != null && googsFromImgList.size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
            } else {
                msg.what = 404;
            }
            fromImgHandler.sendMessage(msg);
        }

    }

    @SuppressWarnings("ResourceAsColor")
    private void insertDataInUi() {
        // The slideshow list starts with the main picture followed by every entry of goodsAllPic,
        // then the last entry is dropped. For example, main A and pictures [B, C, D] give [A, B,
        // C, D] and then [A, B, C]. Nothing is set when goodsAllPic is null or empty.
        if (gvo.getGoodsAllPic() != null && gvo.getGoodsAllPic().size() > 0) {
            List<String> imgList = new ArrayList<String>();
            imgList.add("" + gvo.getGoodsDetials().getGoodPic());
            for (int x = 0; x < gvo.getGoodsAllPic().size(); x++) {
                imgList.add(gvo.getGoodsAllPic().get(x).getGoodsDetailsPic());
            }
            if (imgList.size() > 0) {
                imgList.remove(imgList.size() - 1);//删除最后一张图片
            }
            goodsImgWrap.setImageUris(imgList, this, null);
        }
        // Three cases. Wholesale with a member price shows that price, starts the quantity at the
        // minimum batch, shows share and prefixes the name with a red tag via Html.fromHtml.
        // Retail with sale flag 3 shows the normal price and share. Anything else, including
        // wholesale without a member price, shows the normal price and hides share.
        if(isWholesale && gvo.getGoodsDetials().getGoodsMemberPrice() != null){
            goodsPrice.setText("￥"+gvo.getGoodsDetials().getGoodsMemberPrice());
            goodsNumWrap.setText(""+gvo.getGoodsDetials().getMemberPriceMiniCount());
            shareWrap.setVisibility(View.VISIBLE);
            String str = "<font color='#FF0000'>[批发商品]</font>"+gvo.getGoodsDetials().getGoodInfoName();
            goodsNameWrap.setText(Html.fromHtml(str));
        }else if(!isWholesale && gvo.getGoodsDetials().getGoodsSaleFlag() == 3){
            goodsPrice.setText("￥"+gvo.getGoodsDetials().getGoodsPrice());
            shareWrap.setVisibility(View.VISIBLE);
            goodsNameWrap.setText(""+gvo.getGoodsDetials().getGoodInfoName());
        }else{
            goodsPrice.setText("￥"+gvo.getGoodsDetials().getGoodsPrice());
            shareWrap.setVisibility(View.GONE);
            goodsNameWrap.setText(""+gvo.getGoodsDetials().getGoodInfoName());
        }

        goodUnitWrap.setText("/" + gvo.getGoodsDetials().getGoodUnit());
        salesVolumeWrap.setText("销量 " + gvo.getGoodsDetials().getSalesCount());
        praiseRate.setText(gvo.getGoodsDetials().getPraiseRate() + "%好评");
        stockWrap.setText("库存 " + gvo.getGoodsDetials().getStock());
        // With no stock, both purchase buttons are disabled, but only add-to-cart gets the "out of
        // stock" text and grey background.
        if (gvo.getGoodsDetials().getStock() <= 0) {
            joinCartWrap.setEnabled(false);
            joinCartWrap.setText("库存不足");
            joinCartWrap.setBackgroundResource(R.color.hintFontColor);
            buyNowSubmit.setEnabled(false);
        }
        goodsSpecificationsWrap.setText("" + gvo.getGoodsDetials().getGoodUcode());
        goodsPlaceOfOriginWrap.setText("" + gvo.getGoodsDetials().getGoodSource());
        commodityRviewCount.setText(gvo.getGoodsCommentNew().getTotalRow() + "条");
        // With zero comments, the empty-state text is shown and the list and "all comments" link
        // are hidden; otherwise the list is filled from the latest page of comments.
        if (gvo.getGoodsCommentNew().getTotalRow() == 0) {
            noCommodityRviewWrap.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
            allCommodityRviewWrap.setVisibility(View.GONE);
        } else {
            noCommodityRviewWrap.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            allCommodityRviewWrap.setVisibility(View.VISIBLE);
            initCom();// 评论初始化
        }
        // A logged-in member whose product is not collected keeps the layout's default button;
        // only the collected state is drawn here.
        if (Contains.member != null) {
            if (gvo.isCollectionStatu()) {
                collectionText.setText("已收藏");
                collectionIcon.setImageResource(R.mipmap.collectioned_icon);
            }
        } else {
            collectionText.setText("收藏商品");
            collectionIcon.setImageResource(R.mipmap.collection_icon);
        }
        if (gvo.getGoodsdetailsForRecommend() != null
                && gvo.getGoodsdetailsForRecommend().size() > 0) {
            recommendList.setVisibility(View.VISIBLE);
            initRecommentGoods();
        } else {
            recommendList.setVisibility(View.GONE);
        }
        openDetailWrap.setText("人气 " + gvo.getGoodsDetials().getOpenDetail());
        stringNameView.setText(""+gvo.getGoodsDetials().getStoreName());

        // The delivery tag picks the area shown: 1 county, 2 city, 3 province. Both 4 and any
        // other value show nationwide delivery.
        switch (gvo.getGoodsDetials().getTag()) {
            case 1:
                saleAreaView.setText("配送范围：仅支持" + gvo.getGoodsDetials().getCountyText() + "范围内配送");
                break;
            case 2:
                saleAreaView.setText("配送范围：仅支持" + gvo.getGoodsDetials().getCityText() + "范围内配送");
                break;
            case 3:
                saleAreaView.setText("配送范围：仅支持" + gvo.getGoodsDetials().getProvinceText() + "范围内配送");
                break;
            case 4:
                saleAreaView.setText("配送范围：支持全国范围内配送");
                break;
            default:
                saleAreaView.setText("配送范围：支持全国范围内配送");
                break;
        }
        // Value 1 means plain free shipping, and 2 means free above an amount, so 99 shows
        // "满99元包邮" and a null amount shows 0. Any other value hides the label.
        if (gvo.getGoodsDetials().getWhetherExemptionFromPostage() == 1) {
            freeShippingWrap.setText("包邮");
            freeShippingWrap.setVisibility(View.VISIBLE);
        } else if (gvo.getGoodsDetials().getWhetherExemptionFromPostage() == 2) {
            freeShippingWrap.setVisibility(View.VISIBLE);
            if (gvo.getGoodsDetials().getSpecifiedAmountExemptionFromPostage() != null) {
                freeShippingWrap.setText("满" + gvo.getGoodsDetials().getSpecifiedAmountExemptionFromPostage() + "元包邮");
            } else {
                freeShippingWrap.setText("满0元包邮");
            }
        } else {
            freeShippingWrap.setVisibility(View.GONE);
        }
    }

    private void initCom() {
        // Builds one map per comment with the keys GoodsComApater reads. Every value is turned
        // into a string, so a null field shows as "null".
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < gvo.getGoodsCommentNew().getList().size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("nickName", "" + gvo.getGoodsCommentNew().getList().get(x).getNickName());
            hs.put("starNum", "" + gvo.getGoodsCommentNew().getList().get(x).getGoodsCommentFraction());
            hs.put("comConWrap", "" + gvo.getGoodsCommentNew().getList().get(x).getGoodsCommentContent());
            hs.put("timeWrap", "" + gvo.getGoodsCommentNew().getList().get(x).getGoodsCommentTime());
            data.add(hs);
        }
        GoodsComApater ga = new GoodsComApater(this, data);
        commentList.setAdapter(ga);
    }

    private void alredyJoinCart() {
        // Adds the quantity just submitted to the shared cart count, then shows the badge only
        // while the total is above zero.
        Contains.cartNum += Integer.parseInt(goodsNumWrap.getText().toString());
        if (cartGoodsNumWrap != null && Contains.cartNum > 0) {
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
            cartGoodsNumWrap.setText("" + Contains.cartNum);
        } else {
            cartGoodsNumWrap.setVisibility(View.GONE);
        }
    }

    private void initRecommentGoods() {
        // Each recommended product becomes a grid cell with a price prefixed by "￥" and a unit
        // prefixed by "/".
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < gvo.getGoodsdetailsForRecommend().size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("hotGoodsImg", "" + gvo.getGoodsdetailsForRecommend().get(x).getGoodPic());
            hs.put("hotGoodsName", "" + gvo.getGoodsdetailsForRecommend().get(x).getGoodInfoName());
            hs.put("hotGoodsPrice", "￥" + gvo.getGoodsdetailsForRecommend().get(x).getGoodsPrice());
            hs.put("goodsUnti", "/" + gvo.getGoodsdetailsForRecommend().get(x).getGoodUnit());
            data.add(hs);
        }
        HotGoodsApater ca = new HotGoodsApater(this, data);
        recommendList.setAdapter(ca);
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens another instance of this screen for the tapped product. No share id or
                // wholesale extra is passed, so that page opens in retail mode.
                Intent intent = new Intent().setClass(view.getContext(),GoodsDetailsActivity.class);
                intent.putExtra("goodsbasicInfoId", "" + gvo.getGoodsdetailsForRecommend().get(position).getGoodsbasicInfoId());
                startActivity(intent);
            }

        });
    }

    /**
     * Maps each image entry to the "goodsImg" key that GoodsFromImgApater reads.
     */
    private void inittGoodsFromImg() {

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < googsFromImgList.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("goodsImg", "" + googsFromImgList.get(x).getTestgoodsdetailspic());
            data.add(hs);
        }
        GoodsFromImgApater gfia = new GoodsFromImgApater(this, data);
        goodImgDetails.setAdapter(gfia);

    }

    private void getLipPopu() {

        // Util.getPublicPopWindow returns the inflated content view first and the PopupWindow
        // second. Each button closes the popup; friend sharing passes 1 to wxHyShare, and timeline
        // sharing passes 2.
        ArrayList<Object> popu = Util.getPublicPopWindow(getWindow().getDecorView(),
                R.layout.layout_select_share_type);
        View view = (View) popu.get(0);
        final PopupWindow popupWindow = (PopupWindow) popu.get(1);
        TextView cennelWrap = (TextView) view.findViewById(R.id.cennelWrap);
        ImageView shareWxView = (ImageView) view.findViewById(R.id.shareWxView);
        ImageView sharePyqView = (ImageView) view.findViewById(R.id.sharePyqView);
        cennelWrap.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        shareWxView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                wxHyShare(1);
            }
        });
        sharePyqView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                wxHyShare(2);
            }
        });


    }

    /**
     * 微信分享
     *
     */
    public void wxHyShare(int tag) {
        // Sets the shared WX_USER_TYPE to 1 before sending. The page link carries the product id
        // and the sharing member's id, which is how a later visit can report a sharer.
        Contains.WX_USER_TYPE = 1;
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = getResources().getString(R.string.baseUrl)
                + "wxShare/share?shareGoods=" + goodsbasicInfoId + "&shareMember="
                + Contains.member.getMemberId();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = gvo.getGoodsDetials().getGoodInfoName() + "";
        msg.description = "￥" + gvo.getGoodsDetials().getGoodsPrice() + ",单位："
                + gvo.getGoodsDetials().getGoodUnit() + ","
                + "规格：" + gvo.getGoodsDetials().getGoodUcode()
                + ",商品产地：" + gvo.getGoodsDetials().getGoodSource() + "。正宗当地农产品";
        String url = getResources().getString(R.string.baseUrl) + gvo.getGoodsDetials().getGoodPic();
        // The thumbnail is fetched from the base URL plus the product picture path and scaled to
        // 200 by 200 pixels.
        Bitmap bmp = Util.getBitmap(url);
        if (bmp != null) {//图片下载失败时不带缩略图分享
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
            msg.setThumbImage(thumbBmp);
            thumbBmp.recycle();
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Tag 1 sends to a chat session; any other tag sends to the timeline.
        if (tag == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        // Clears the view and data references after the activity is destroyed; three of the
        // handlers return early once isDestroyed is true, so they do not reach these nulled
        // fields.
        super.onDestroy();
        returnWrap = null;
        collectionWrap = null;
        collectionText = null;
        collectionIcon = null;
        reduceWrap = null;
        plusWrap = null;
        goodsNumWrap = null;
        buyNowSubmit = null;
        intent = null;
        goodsbasicInfoId = null;
        dialog = null;
        gvo = null;
        goodsImgWrap = null;
        goodsNameWrap = null;
        goodsPrice = null;
        goodUnitWrap = null;
        salesVolumeWrap = null;
        praiseRate = null;
        stockWrap = null;
        goodsSpecificationsWrap = null;
        goodsPlaceOfOriginWrap = null;
        commodityRviewCount = null;
        noCommodityRviewWrap = null;
        commentList = null;
        allCommodityRviewWrap = null;
        cartGoodsNumWrap = null;
        joinCartWrap = null;
        rvo = null;
        cartWrap = null;
        recommendList = null;
        shareWrap = null;
        goodsFromWrap = null;
        openDetailWrap = null;
        stringNameView = null;
        goStoreView = null;
        freeShippingWrap = null;
        goodImgDetails = null;
        googsFromImgList = null;

    }
}
