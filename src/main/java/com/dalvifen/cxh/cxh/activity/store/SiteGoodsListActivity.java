/*
 * Shows one store's goods as a paged list that can be pulled down to refresh, and lets the user
 * re-sort it, favourite or unfavourite the store, open the cart or a goods detail page, and share
 * the store through WeChat. The store id, store name and sharer id come from the launching Intent
 * and feed every request. Each goods page and each favourite toggle is requested through
 * OkHttpUtil with this activity as the callback. The result comes back in resultOnActivity as tag
 * 1 or tag 2, and that method turns it into a message code for cateHandler or collSiteHandler,
 * which update the views. Paging state is shared by all paths: pageNumber, the accumulated list,
 * the adapter ga and the isLoading flag. A sort change or a pull-down resets all of them before
 * loading page 1 again.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartActivity;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.apater.GoodsListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.GoodsVo;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SiteGoodsListActivity extends BaseActivity {

    private LinearLayout returnWrap;                            //返回
    private PullToRefreshListView goodsListFa;                  //商品列表div(能下拉刷新的div)
    private ListView goodsList;                                 //商品信息列表
    private ImageView toCartImg;                                //购物车
    private GoodsVo gvo;                                        //商品管理Ajax返回对象
    private RelativeLayout loadingWrap;                         //加载中...遮罩容器
    /**
     * Launching Intent, kept only while initView reads the storeId, storeName and shareId extras.
     */
    private Intent intents;
    private RelativeLayout noHadWrap;                           //暂无数据遮罩容器
    private TextView comprehensiveWrap;                         //综合
    private TextView newsWrap;                                  //最新
    private TextView pricesWrap;                                //价格
    private TextView salesVolumeWrap;                           //销量
    /**
     * Starts at 1. loadingMore raises it by one, a failed page (404) lowers it again, and a sort
     * change or pull-down sets it back to 1.
     */
    private int pageNumber = 1;                                 //列表页数
    private int pageSize = 10;                                  //一页多少条数据
    private GoodsListApater ga;                                 //商品列表数据适配器
    /**
     * Grows page by page, because insertGoodsListInUi appends every page it receives. It is
     * cleared only by a sort change or a pull-down, so its size against pageSize * pageNumber
     * shows whether the last page came back full.
     */
    private ArrayList<GoodsEntity> list;                        //商品数据集合
    private int sort = 1;                                       //商品搜索方式(1:新品 、2:综合、3:价格升序、4：价格倒序  、5.销量)
    /**
     * Set true when a request starts and false when cateHandler finishes, so the bottom-scroll
     * listener cannot start a second page request while one is in flight. loadingMore also leaves
     * it true once the last page is reached.
     */
    private boolean isLoading = false;                          //是否加载中
    private RelativeLayout pricesWrapFa;                        //商品列表价格的div
    private ImageView pricesImg;                                //商品列表排序提示图标
    private TextView cartGoodsNumWrap;                          //购物车的商品数量显示
    private String storeId;                                     //商铺Id
    private String storeName;                                  //商铺名称
    private ImageView collStoreImg;                             //收藏该站点
    private ImageView shareStoreImg;                            //分享该站点
    private String fxzId;                                       //分享者ID
    /**
     * Local copy of the favourite state. It decides whether the next tap sends tag "2" to
     * unfavourite or tag "1" to favourite, and the icon follows it.
     */
    private boolean storeCollectionStatu;                       //商铺收藏状态
    private TextView titleWrap;
    /**
     * Footer currently attached to the list. It is kept so it can be removed before a new one is
     * inflated, which stops footers from piling up.
     */
    private View footerView;                                    //全局footerView

    /**
     * 首次加载层次容器渲染渲染
     */
    Handler cateHandler = new Handler() {
        // Runs on the looper of the thread that built the activity, so list and overlay updates
        // happen there. msg.what follows resultOnActivity: 1 means goods arrived, 2 means an empty
        // list, 3 means no list, and 404 means no response.
        public void handleMessage(Message msg) {
            // Returns early once the activity is destroyed, because onDestroy has nulled the views
            // and a late response would otherwise touch them.
            if (isDestroyed()) return;
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            // Only this branch appends data. The favourite icon is also synced here from the flag
            // in each goods response, so every page load refreshes it.
            if (msg.what == 1) {
                goodsListFa.setVisibility(View.VISIBLE);
                insertGoodsListInUi();                  //渲染商品数据
                if (gvo.isStoreCollectionStatu()) {
                    storeCollectionStatu = true;
                    collStoreImg.setImageResource(R.mipmap.store_colled_icon);
                } else {
                    storeCollectionStatu = false;
                    collStoreImg.setImageResource(R.mipmap.store_coll_icon);
                }
            } else if (msg.what == 2) {
                // An empty or missing page hides the list only when nothing is loaded yet. A later
                // page that comes back empty leaves the rows already shown.
                if ((list == null || list.size() == 0)) {
                    goodsListFa.setVisibility(View.GONE);
                }
            } else if (msg.what == 3) {
                if ((list == null || list.size() == 0)) {
                    goodsListFa.setVisibility(View.GONE);
                }
            } else if (msg.what == 404) {
                // For example, if page 3 fails, pageNumber drops back to 2, and the next scroll to
                // the bottom raises it to 3 again.
                if (pageNumber > 1) pageNumber--;       //这一页没拿到，下次还要这一页
                if ((list == null || list.size() == 0)) {
                    goodsListFa.setVisibility(View.GONE);
                }
                Toast.makeText(SiteGoodsListActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            // Both refresh indicators are closed and isLoading is cleared for every message code,
            // so the list is never left spinning or locked after a failure.
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            isLoading = false;                       //加载完
            // A size equal to pageSize * pageNumber means every page so far came back full. For
            // example, 20 rows on page 2 get the load-more footer, while 17 rows get the
            // footer_lips footer. Below 5 rows nothing new is added.
            if (list != null && list.size() == pageSize * pageNumber) {
                if (goodsList.getFooterViewsCount() != 0 && footerView != null) {
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(SiteGoodsListActivity.this).inflate(R.layout.pull_to_load_footer, null);
                // The footer is added as not selectable, so tapping it does not reach
                // GoodsListItemClick.
                goodsList.addFooterView(footerView, null, false);
            } else if (list != null && list.size() >= 5) {
                if (goodsList.getFooterViewsCount() != 0 && footerView != null) {
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(SiteGoodsListActivity.this).inflate(R.layout.footer_lips, null);
                goodsList.addFooterView(footerView, null, false);
            }
        }
    };

    /**
     * 收藏商家渲染
     */
    Handler collSiteHandler = new Handler() {
        // Reacts to the favourite request result that resultOnActivity maps from the server's
        // success string. Code 1 flips the current state; codes 5 and 6 set the state the server
        // reports as already in place.
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                // On success the new state is the opposite of the one the request was sent for.
                // Tag "2" (unfavourite) was sent when storeCollectionStatu was true, so true
                // becomes false.
                if (storeCollectionStatu) {
                    storeCollectionStatu = false;
                    collStoreImg.setImageResource(R.mipmap.store_coll_icon);
                    Toast.makeText(SiteGoodsListActivity.this, "成功取消收藏站点", Toast.LENGTH_LONG).show();
                } else {
                    storeCollectionStatu = true;
                    collStoreImg.setImageResource(R.mipmap.store_colled_icon);
                    Toast.makeText(SiteGoodsListActivity.this, "成功收藏站点", Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 2) {
                Toast.makeText(SiteGoodsListActivity.this, "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(SiteGoodsListActivity.this, "传参错误，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                Toast.makeText(SiteGoodsListActivity.this, "你已经取消收藏了该站点", Toast.LENGTH_LONG).show();
                storeCollectionStatu = false;
                collStoreImg.setImageResource(R.mipmap.store_coll_icon);
            } else if (msg.what == 6) {
                Toast.makeText(SiteGoodsListActivity.this, "你已经收藏了该站点", Toast.LENGTH_LONG).show();
                storeCollectionStatu = true;
                collStoreImg.setImageResource(R.mipmap.store_colled_icon);
            } else if (msg.what == 7) {
                Toast.makeText(SiteGoodsListActivity.this, "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                Toast.makeText(SiteGoodsListActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadData, because loadData checks storeId, which only initView
        // reads from the Intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_goods_list);
        initView();                                                       //初始化
        loadData();                                                       //加载数据
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否显示购物车商品数量
        if (Contains.member != null && Contains.cartNum > 0) {
            // The badge reads the static Contains values each time the screen resumes, so changes
            // made on the cart or detail screens show up on return. It stays hidden when nobody is
            // signed in or the count is 0.
            cartGoodsNumWrap.setText(Contains.cartNum + "");
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
        } else {
            cartGoodsNumWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();

        // Every clickable view registers this activity as its listener, and onClick tells them
        // apart by view id.
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        goodsListFa = (PullToRefreshListView) findViewById(R.id.goodsListFa);
        goodsListFa.setPullRefreshEnabled(true);
        // Pull-up loading is turned off, so further pages come from ScrollOnBt reaching the bottom
        // rather than from the pull-up callback, which does nothing.
        goodsListFa.setPullLoadEnabled(false);                   //禁用上拉加载
        goodsListFa.setOnRefreshListener(new onreFreshAndUpload());
        goodsList = goodsListFa.getRefreshableView();
        goodsList.setDividerHeight(0);                          //去除分割线
        goodsList.setVerticalScrollBarEnabled(true);            //显示滚动条
        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
        comprehensiveWrap = (TextView) findViewById(R.id.comprehensiveWrap);
        comprehensiveWrap.setOnClickListener(this);
        newsWrap = (TextView) findViewById(R.id.newsWrap);
        newsWrap.setOnClickListener(this);
        pricesWrap = (TextView) findViewById(R.id.pricesWrap);
        titleWrap = (TextView) findViewById(R.id.titleWrap);
        pricesImg = (ImageView) findViewById(R.id.pricesImg);
        pricesWrapFa = (RelativeLayout) findViewById(R.id.pricesWrapFa);
        pricesWrapFa.setOnClickListener(this);
        salesVolumeWrap = (TextView) findViewById(R.id.salesVolumeWrap);
        salesVolumeWrap.setOnClickListener(this);
        cartGoodsNumWrap = (TextView) findViewById(R.id.cartGoodsNumWrap);
        toCartImg = (ImageView) findViewById(R.id.toCartImg);
        toCartImg.setOnClickListener(this);
        collStoreImg = (ImageView) findViewById(R.id.collStoreImg);
        collStoreImg.setOnClickListener(this);
        shareStoreImg = (ImageView) findViewById(R.id.shareStoreImg);
        shareStoreImg.setOnClickListener(this);
        intents = getIntent();
        // Each extra is read only when present and non-null. Without storeId, loadData skips the
        // request and hides the list.
        if (intents != null && intents.hasExtra("storeId") && intents.getStringExtra("storeId") != null) {
            storeId = intents.getStringExtra("storeId") + "";
        }
        if (intents != null && intents.hasExtra("storeName") && intents.getStringExtra("storeName") != null) {
            storeName = intents.getStringExtra("storeName") + "";
            titleWrap.setText(storeName);
        }
        if (intents != null && intents.hasExtra("shareId") && intents.getStringExtra("shareId") != null) {
            fxzId = intents.getStringExtra("shareId") + "";
        }
        // This listener drives paging. It calls loadingMore when the last row sits flush with the
        // bottom edge of the list.
        goodsList.setOnScrollListener(new ScrollOnBt());      //给listview设置滚动监听事件
    }

    /**
     * @Method: loadData
     * @Description:页面从服务器获取数据
     */
    @Override
    public void loadData() {
        super.loadData();
        // Without a store id no request is sent. The list and the loading overlay are both hidden,
        // so the screen shows neither rows nor a spinner.
        if (storeId == null) {
            goodsListFa.setVisibility(View.GONE);
            loadingWrap.setVisibility(View.GONE);
        } else {
            queryGoodsFromService();            //从服务器端获取数据
        }
    }


    /**
     * @param v
     * @Method: onClick
     * @Description:按钮监听事件实现
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:                                     //返回
                finish();
                break;
            case R.id.toCartImg:                                     //切换到购物车页面
                // The cart needs a member with a non-zero id; otherwise the login screen opens.
                // The favourite and share buttons below only check that a member object exists.
                if (Contains.member == null || Contains.member.getMemberId() == 0) {
                    Intent intent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent().setClass(this, CartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.salesVolumeWrap:                              //销量正序排序
                onChangeQueryGoods(5);
                break;
            case R.id.newsWrap:                                     //最新倒序排列
                onChangeQueryGoods(1);
                break;
            case R.id.comprehensiveWrap:                             //综合
                onChangeQueryGoods(2);
                break;
            case R.id.pricesWrapFa:                                  //切换价格排序方式,刷新页面
                // Price sorting toggles. While descending (4) a tap switches to ascending (3), and
                // from any other sort, or from ascending, a tap goes to descending (4), so the
                // first price tap always sorts high to low.
                if (sort == 4) {
                    onChangeQueryGoods(3);
                } else {
                    onChangeQueryGoods(4);
                }
                break;
            case R.id.collStoreImg: //收藏站点
                // A signed-in member sends the favourite toggle; otherwise the login screen opens
                // instead.
                if (Contains.member != null) {
                    collecationSiteToService();
                } else {
                    Intent intent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.shareStoreImg: //分享站点
                if (Contains.member != null) {
                    getLipPopu();
                } else {
                    Intent intent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 进行服务器请求，获取商品数据
     */
    private void queryGoodsFromService() {
        // Set before the call so bottom scrolls are ignored until cateHandler clears it.
        isLoading = true;
        ArrayList<Object> data = new ArrayList<>();
        // Values are added in the same order as the seven parameter names passed to OkHttpUtil
        // below, and each position pairs with the name at that index. An anonymous user sends an
        // empty memberId.
        data.add("" + storeId);                                //商铺id(站点Id)
        if (Contains.member != null && Contains.member.getMemberId() != 0) {
            data.add("" + Contains.member.getMemberId());      //memberId
        } else {
            data.add("");
        }
        data.add("" + pageNumber);                             //第几页
        data.add("" + pageSize);                               //一页多少条
        // sort becomes two values, a field name and a direction ("1" or "2"). For example, sort 4
        // sends tagName "price" with tag "2". sort is only ever set to 1 through 5, so exactly two
        // values are added.
        switch (sort) {
            case 1: //新品正序
                data.add("new");
                data.add("1");
                break;
            case 2: //人气正序
                data.add("openDetail");
                data.add("1");
                break;
            case 3: //价格正序
                data.add("price");
                data.add("1");
                break;
            case 4: //价格倒序
                data.add("price");
                data.add("2");
                break;
            case 5: //销量
                data.add("sales");
                data.add("1");
                break;
        }
        //分享者id
        if (fxzId == null) {
            // The sharer id is always sent, as an empty string when the screen was not opened from
            // a share, so the value list stays the same length as the names.
            data.add("");
        } else {
            data.add("" + fxzId);
        }
        // Request tag 1 routes the GoodsVo response back into resultOnActivity's goods branch.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"storeId", "memberId", "pageNumber", "pageSize", "tagName", "tag", "shareMemberId"}, data, "sp/queryGoodsForStore", new GoodsVo(), 1, this);
    }

    /**
     * 收藏站点或取消收藏站点
     */
    private void collecationSiteToService() {
        ArrayList<Object> data = new ArrayList<>();
        data.add("" + storeId);             //站点Id
        if (Contains.member != null && Contains.member.getMemberId() != 0) {         //用户id
            data.add("" + Contains.member.getMemberId());
        } else {
            data.add("");
        }
        // The action sent depends on the current local state. While favourited, "2" asks to
        // unfavourite; otherwise "1" asks to favourite.
        if (storeCollectionStatu) {
            data.add("2");                  //取消收藏
        } else {
            data.add("1");                  //收藏
        }
        // Request tag 2 routes the ResultVo answer to resultOnActivity's favourite branch.
        OkHttpUtil.activityObjHttpService(new String[]{"storeId", "memberId", "tag"}, data, "collection/addStoreCollection", new ResultVo(), 2, this);
    }

    /**
     * @Method: insertGoodsListInUi
     * @Description:将商品信息渲染到页面
     */
    private void insertGoodsListInUi() {
        // The list is created lazily on the first page and then kept, so each call adds the new
        // page to the rows already held.
        if (list == null) {
            list = new ArrayList<GoodsEntity>();
        }
        // The new page is appended, then row maps are rebuilt for the whole accumulated list, not
        // just the new page.
        list.addAll(gvo.getList());
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();                                           //要装到listview中的数据
        // When an adapter already exists, only the maps at indexes past its current row count are
        // added to ga.list. For example, with 10 old rows and 20 in list, maps 10 to 19 are added,
        // and the first ten are rebuilt but not used.
        for (int x = 0; x < list.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("goodsImg", list.get(x).getGoodPic() + "");                                          //商品图片地址
            hs.put("goodsName", list.get(x).getGoodInfoName() + "");                                    //商品名称
            hs.put("goodsPrice", "￥" + list.get(x).getGoodsPrice());                                   //商品价格
            hs.put("specifications", "/" + list.get(x).getGoodUnit());                                  //商品具体规格
            // Counts above 9999 are capped in the text. For example, 12000 shows as "销量 9999+"
            // while 9999 shows as "销量 9999". Popularity below follows the same rule.
            if (list.get(x).getSalesCount() > 9999) {
                hs.put("salesVolumeWrap", "销量 9999+");                                                //商品销量(大于9999显示9999+)
            } else {
                hs.put("salesVolumeWrap", "销量 " + list.get(x).getSalesCount());                      //商品销量(小于9999)
            }
            if (list.get(x).getOpenDetail() > 9999) {
                hs.put("openDetailsWrap", "人气 9999+");                                                   //人气(大于9999显示9999+)
            } else {
                hs.put("openDetailsWrap", "人气 " + list.get(x).getOpenDetail());                     //人气(小于9999)
            }
            hs.put("praiseRate", list.get(x).getPraiseRate() + "%好评");                               //好评度
            // Postage flag 1 means free shipping, and flag 2 shows the threshold, with 0 used when
            // the threshold is null. Any other flag leaves freeShippingWrap out of the row map.
            if (list.get(x).getWhetherExemptionFromPostage() == 1) {
                hs.put("freeShippingWrap", "包邮");
            } else if (list.get(x).getWhetherExemptionFromPostage() == 2) {
                if(list.get(x).getSpecifiedAmountExemptionFromPostage() != null) {
                    hs.put("freeShippingWrap", "满" + list.get(x).getSpecifiedAmountExemptionFromPostage() + "元包邮");
                }else{
                    hs.put("freeShippingWrap", "满0元包邮");
                }
            }
            data.add(hs);
            if (ga != null) {
                if (x >= ga.list.size()) {
                    ga.list.add(hs);
                }
            }
        }
        // After a sort change or a pull-down, ga is null again, so a fresh adapter is built from
        // the rebuilt rows instead of appending to old ones.
        if (ga == null) {                                                                         //数据适配器为空
            ga = new GoodsListApater(SiteGoodsListActivity.this, data);
            goodsList.setAdapter(ga);
        } else {                                                                                    //数据适配器不为空
            ga.notifyDataSetChanged();
        }
        // The click listener is set again on every page, and each new listener replaces the
        // previous one.
        goodsList.setOnItemClickListener(new GoodsListItemClick());
    }

    /**
     * @param flag
     * @Method: resultOnActivity
     * @Description:activity返回规范化值
     */
    @Override
    public void resultOnActivity(Object flag, int tag) {
        super.resultOnActivity(flag, tag);
        // Converts the network result into message codes and leaves all view work to the handlers.
        // A null flag means the request failed and becomes 404.
        if (tag == 1) {                                        //商品列表数据展示
            Message msg = new Message();
            if (flag != null) {
                gvo = (GoodsVo) flag;
                // The three codes separate a page with rows (1), an empty list (2) and a missing
                // list (3). Only code 1 makes cateHandler append data.
                if (gvo != null && gvo.getList() != null && gvo.getList().size() > 0) {
                    msg.what = 1;
                } else if (gvo != null && gvo.getList() != null && gvo.getList().size() == 0) {
                    msg.what = 2;
                } else if (gvo != null && gvo.getList() == null) {
                    msg.what = 3;
                }
            } else {
                msg.what = 404;
            }
            // The message goes through the handler rather than touching views directly, so the UI
            // updates run on the handler's looper thread.
            cateHandler.sendMessage(msg);
        } else if (tag == 2) {                                         //收藏站点返回
            Message msg = new Message();
            if (flag != null) {
                ResultVo rvo = (ResultVo) flag;
                // The success string chooses the code. "success", "fail", "valueNull",
                // "alredyCennel" and "alredyColl" map to 1, 2, 4, 5 and 6. Any other or null
                // string maps to 7.
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")) {
                    msg.what = 4;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("alredyCennel")) {
                    msg.what = 5;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("alredyColl")) {
                    msg.what = 6;
                } else {
                    msg.what = 7;
                }
            } else {
                msg.what = 404;
            }
            collSiteHandler.sendMessage(msg);
        }
    }

    /**
     * 触发改变查询条件维度
     *
     * @param x
     */
    private void onChangeQueryGoods(int x) {
        // First every tab goes back to the normal colour and the price arrow is hidden, then only
        // the chosen tab is highlighted, so exactly one tab stays coloured.
        pricesImg.setVisibility(View.GONE);
        comprehensiveWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainFontColor));
        newsWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainFontColor));
        pricesWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainFontColor));
        salesVolumeWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainFontColor));
        switch (x) {
            case 1:
                sort = 1;
                newsWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainColor));
                break;
            case 2:
                sort = 2;
                comprehensiveWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainColor));
                break;
            case 3:
                pricesImg.setVisibility(View.VISIBLE);
                sort = 3;
                pricesWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainColor));
                pricesImg.setImageResource(R.mipmap.price_2_icon);
                break;
            case 4:
                pricesImg.setVisibility(View.VISIBLE);
                sort = 4;
                pricesWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainColor));
                pricesImg.setImageResource(R.mipmap.price_1_icon);
                break;
            case 5:
                sort = 5;
                salesVolumeWrap.setTextColor(ContextCompat.getColor(SiteGoodsListActivity.this, R.color.mainColor));
                break;
        }
        // All paging state is reset: gvo, the page, the adapter and the accumulated list. The new
        // sort then starts again from page 1 with a fresh adapter instead of appending to rows in
        // the old order.
        gvo = null;
        pageNumber = 1;
        ga = null;
        goodsList.setAdapter(null);                      //旧行随列表一起清掉
        // The overlay stays visible until cateHandler hides it when the new first page, or a
        // failure, comes back.
        loadingWrap.setVisibility(View.VISIBLE);
        if (list != null && list.size() > 0) {
            list.clear();
        }
        loadData();
    }

    /**
     * The top-of-list branch does nothing. Only the bottom branch triggers work.
     */
    class ScrollOnBt implements AbsListView.OnScrollListener {

        @Override                                                                       //滚动状态改变
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override                                                                       //正在滚动
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (firstVisibleItem == 0) {                                                  //滚动到顶部
                View firstVisibleItemView = goodsList.getChildAt(0);
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                }
            } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {          //滚动到底部
                // The last visible child must end exactly at the list height, so loading starts
                // only when the final row is fully in view, not merely when it becomes visible.
                View lastVisibleItemView = goodsList.getChildAt(goodsList.getChildCount() - 1);
                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == goodsList.getHeight()) {
                    if (isLoading == false) {                                                 //如果不是加载中、那么加载更多
                        loadingMore();
                    }
                }
            }
        }
    }

    /**
     * @Method: loadingMore
     * @Description:   加载更多信息-----上滑事件所调用的方法
     */
    private void loadingMore() {
        // gvo holds the most recent page's response, so its isLastPage flag decides whether there
        // is another page to request.
        if (!gvo.isLastPage()) {                                               //不是最后一页
            pageNumber += 1;
            loadData();                                                        //进行数据加载
        } else {
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            // Leaving isLoading true on the last page stops further bottom scrolls from calling
            // this method again. It is cleared only when a later request (pull-down or sort
            // change) completes in cateHandler.
            isLoading = true;
        }
    }

    /**
     * Pull-down rebuilds the list from page 1 with the current sort. The pull-up callback is left
     * empty because pull-up loading is disabled in initView.
     */
    class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {                 //下拉刷新
            // Uses the same reset as a sort change. isLoading is also cleared so that a last-page
            // lock set by loadingMore does not survive the refresh.
            pageNumber = 1;
            gvo = null;
            if (ga != null) {
                ga = null;
                goodsList.setAdapter(null);              //旧行随列表一起清掉
            }
            if (list != null && list.size() != 0) {
                list.clear();
            }
            isLoading = false;
            loadData();
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {                 //上拉刷新
        }
    }

    class GoodsListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            //商品列表单击事件(进入商品详情页面)
            Intent intent = new Intent().setClass(view.getContext(), GoodsDetailsActivity.class);
            // position indexes list directly, and the id is sent as a string. The sharer id is
            // passed on when present, so the detail page gets the same share attribution.
            intent.putExtra("goodsbasicInfoId", list.get(position).getGoodsbasicInfoId() + "");           //商品id
            if (fxzId != null) {
                intent.putExtra("shareId", fxzId + "");
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and data are nulled after super.onDestroy. Both handlers check isDestroyed first,
        // so a response that arrives after this point is dropped instead of using these nulled
        // fields.
        returnWrap = null;
        goodsListFa = null;
        goodsList = null;
        toCartImg = null;
        gvo = null;
        loadingWrap = null;
        intents = null;
        noHadWrap = null;
        comprehensiveWrap = null;
        newsWrap = null;
        pricesWrap = null;
        salesVolumeWrap = null;
        ga = null;
        list = null;
        pricesWrapFa = null;
        pricesImg = null;
        cartGoodsNumWrap = null;
        storeId = null;
        storeName = null;
        collStoreImg = null;
        titleWrap = null;
        footerView = null;
    }

    /**
     * @Method: getLipPopu
     * @Description:唤醒气泡
     */
    private void getLipPopu() {
        // Util.getPublicPopWindow returns a two-item list, with the inflated view at index 0 and
        // the PopupWindow at index 1. Each button dismisses the popup before acting, so it never
        // stays open over the share flow.
        ArrayList<Object> popu = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_select_share_type);
        final View view = (View) popu.get(0);
        final PopupWindow popupWindow = (PopupWindow) popu.get(1);
        TextView cennelWrap = (TextView) view.findViewById(R.id.cennelWrap);
        ImageView shareWxView = (ImageView) view.findViewById(R.id.shareWxView);
        ImageView sharePyqView = (ImageView) view.findViewById(R.id.sharePyqView);
        cennelWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        shareWxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                wxHyShare(1);
            }
        });
        sharePyqView.setOnClickListener(new View.OnClickListener() {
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
     * @param tag 1:会话，2：朋友圈
     */
    public void wxHyShare(int tag) {
        // Sets the shared static Contains.WX_USER_TYPE to 1 before sending. This method reads
        // Contains.member without a check, so it relies on onClick having checked for a member
        // first.
        Contains.WX_USER_TYPE = 1;
        final IWXAPI api = WXAPIFactory.createWXAPI(SiteGoodsListActivity.this, "YOUR_WX_APP_ID");
        //初始化一个WXWebpageObject对象
        WXWebpageObject webPage = new WXWebpageObject();
        // The share link is built from the baseUrl string resource plus the store id and the
        // sharing member's id as query parameters.
        webPage.webpageUrl = getResources().getString(R.string.baseUrl) + "wxShare/shareStore?shareStore=" + storeId + "&shareMember=" + Contains.member.getMemberId();
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = storeName + "";
        // The description uses the first store record's address when the last goods response
        // carried one; otherwise it falls back to the fixed text.
        if (gvo != null && gvo.getStoreInfo() != null && gvo.getStoreInfo().size() > 0 && gvo.getStoreInfo().get(0) != null && gvo.getStoreInfo().get(0).getStoreAddress() != null) {
            msg.description = "地址：" + gvo.getStoreInfo().get(0).getStoreAddress();
        } else {
            msg.description = "而记忆就这样融化在家乡的味道里，任由一点点的思念，也会牵引出无尽的思绪，够我在异乡一个人，静静地，独自品尝……";
        }
        // 构造一个Req
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Tag 1 sends to a chat session. Any other value, including 2, posts to the timeline.
        if (tag == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

}
