/*
 * Shows wholesale goods in a list that loads page by page from the server, with sort tabs, a cart
 * badge and a link to each item's details. A query built from the member id, page and sort is
 * sent, resultOnActivity turns the response into a message code, and cateHandler updates the views
 * on the handler's thread. Rows from every page pile up in list, and the adapter is fed only the
 * rows it lacks. Changing the sort or pulling down resets paging and the adapter, while scrolling
 * to the bottom asks for the next page.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartActivity;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
import com.dalvifen.cxh.cxh.activity.login.LoginActivity;
import com.dalvifen.cxh.cxh.apater.GoodsListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.entity.GoodsVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 批发商品列表
 */
public class WholesaleGoodsListActivity extends BaseActivity {
    private LinearLayout returnWrap;//返回
    private View footerView;//底部脚

    private PullToRefreshListView goodsListFa;//商品列表
    private ListView goodsList;//列表
    private ImageView toCartImg;
    /**
     * Cart count badge, refreshed in onResume so it matches after returning from the cart or login
     * screens.
     */
    private TextView cartGoodsNumWrap;//购物车商品

    /**
     * Last parsed response; loadingMore reads its last-page flag to decide whether to fetch
     * another page.
     */
    private GoodsVo gvo;
    private RelativeLayout loadingWrap;//正在加载
    private Intent intents;
    private RelativeLayout noHadWrap;//抱歉，暂无商品

    private TextView comprehensiveWrap;//综合
    private TextView newsWrap;//最新
    private TextView pricesWrap;//价格
    private ImageView pricesImg;//价格图标
    private TextView salesVolumeWrap;//销量

    private RelativeLayout pricesWrapFa;//价格

    private GoodsListApater ga;
    /**
     * Goods from every page loaded so far, in display order; item clicks index into it by row
     * position.
     */
    private ArrayList<GoodsEntity> list;
    private int pageNumber = 1;//页数
    private int pageSize = 10;//每页条数
    private int sort = 1;//排序方式，1.最新 2.综合 3、4.价格 5.销量

    /**
     * Set when a query starts and cleared when the handler finishes, so the scroll listener cannot
     * fire a second request for the same page.
     */
    private boolean isLoading = false;//在加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_goods_list);

        initView();
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //刷新购物车商品数量
        if (Contains.member != null && Contains.cartNum > 0) {
            cartGoodsNumWrap.setText("" + Contains.cartNum);
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
        } else {
            cartGoodsNumWrap.setVisibility(View.GONE);
        }
    }

    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);

        goodsListFa = (PullToRefreshListView) findViewById(R.id.goodsListFa);
        goodsListFa.setPullRefreshEnabled(true);//设置是否允许 下拉刷新
        // Pull-up loading is off here; further pages come from the scroll listener calling
        // loadingMore.
        goodsListFa.setPullLoadEnabled(false);//上拉加载
        goodsListFa.setOnRefreshListener(new onreFreshAndUpload());
        goodsList = goodsListFa.getRefreshableView();
        goodsList.setDividerHeight(0);
        //显示滚动条
        goodsList.setVerticalScrollBarEnabled(true);

        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);

        comprehensiveWrap = (TextView) findViewById(R.id.comprehensiveWrap);
        comprehensiveWrap.setOnClickListener(this);
        newsWrap = (TextView) findViewById(R.id.newsWrap);
        newsWrap.setOnClickListener(this);
        pricesWrap = (TextView) findViewById(R.id.pricesWrap);

        pricesImg = (ImageView) findViewById(R.id.pricesImg);
        pricesWrapFa = (RelativeLayout) findViewById(R.id.pricesWrapFa);
        pricesWrapFa.setOnClickListener(this);
        salesVolumeWrap = (TextView) findViewById(R.id.salesVolumeWrap);
        salesVolumeWrap.setOnClickListener(this);

        cartGoodsNumWrap = (TextView) findViewById(R.id.cartGoodsNumWrap);
        toCartImg = (ImageView) findViewById(R.id.toCartImg);
        toCartImg.setOnClickListener(this);

        //滚动监听
        goodsList.setOnScrollListener(new ScrollOnBt());
    }

    public void loadData() {
        super.loadData();
        queryGoodsFromService();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
            case R.id.comprehensiveWrap:
                onChangeQueryGoods(2);
                break;
            case R.id.newsWrap:
                onChangeQueryGoods(1);
                break;
            case R.id.pricesWrapFa:
                // The price tab toggles between the two price orders: the first tap (from any
                // other sort) picks 4, a second tap picks 3, a third goes back to 4.
                if (this.sort == 4) {
                    onChangeQueryGoods(3);
                } else {
                    onChangeQueryGoods(4);
                }
                break;
            case R.id.salesVolumeWrap:
                onChangeQueryGoods(5);
                break;
            case R.id.toCartImg:
                // A member id of 0 counts as not logged in, the same test used when building the
                // query.
                if (Contains.member != null && Contains.member.getMemberId() != 0) {//用户已登录
                    Intent intent = new Intent().setClass(this, CartActivity.class);
                    startActivity(intent);
                } else {//用户未登录
                    Intent intent = new Intent().setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    //按用户Id、页数、每页条数及排序方式查询批发商品
    private void queryGoodsFromService() {
        isLoading = true;
        ArrayList<Object> data = new ArrayList<Object>();

        if (Contains.member != null && Contains.member.getMemberId() != 0) {
            // A guest sends an empty member id instead of leaving the key out, so the values stay
            // aligned with the five key names below.
            data.add(Contains.member.getMemberId() + "");
        } else {
            data.add("");
        }
        data.add(pageNumber + "");
        data.add(pageSize + "");

        // Each sort adds a tagName and tag pair; 3 and 4 both sort by price and differ only in the
        // tag, 1 versus 2. Sort is only ever set to 1 through 5 in this class, so one pair is
        // always added.
        switch (sort) {
            case 1:
                data.add("new");
                data.add("1");
                break;
            case 2:
                data.add("openDetail");
                data.add("1");
                break;
            case 3:
                data.add("price");
                data.add("1");
                break;
            case 4:
                data.add("price");
                data.add("2");
                break;
            case 5:
                data.add("sales");
                data.add("1");
                break;
        }


        // The values are matched to the key names by order. Request code 1 is passed along with
        // this activity, and resultOnActivity acts only on code 1.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"memberId", "pageNumber", "pageSize", "tagName", "tag"}, data, "wholesa/queryWholesaleGoodsByMemberId", new GoodsVo(), 1, this);
    }

    //将页面插入数据
    private void insertGoodsListInUi() {

        if (list == null) {
            list = new ArrayList<GoodsEntity>();
        }

        // New page rows are appended, so list holds every page; the loop below rebuilds a row map
        // for the whole list each time.
        list.addAll(gvo.getList());

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        //遍历list添加将添加到适配器中的数据
        for (int x = 0; x < list.size(); x++) {

            HashMap<String, Object> hs = new HashMap<String, Object>();

            hs.put("goodsImg", list.get(x).getGoodPic() + "");
            hs.put("goodsName", list.get(x).getGoodInfoName() + "");
            hs.put("goodsPrice", "￥" + list.get(x).getGoodsMemberPrice());
            hs.put("specifications", "/" + list.get(x).getGoodUnit());

            // Counts above 9999 are capped in the label; for example 12000 sales shows "销量 9999+"
            // while 850 shows "销量 850".
            if (list.get(x).getSalesCount() > 9999) {//销量
                hs.put("salesVolumeWrap", "销量 9999+");
            } else {
                hs.put("salesVolumeWrap", "销量 " + list.get(x).getSalesCount());
            }
            if (list.get(x).getOpenDetail() > 9999) {//人气
                hs.put("openDetailsWrap", "人气 9999+");
            } else {
                hs.put("openDetailsWrap", "人气 " + list.get(x).getOpenDetail());
            }
            hs.put("praiseRate", list.get(x).getPraiseRate() + "%好评");//好评

            // Flag 1 means free shipping and flag 2 free shipping above a set amount, falling back
            // to 0 when the amount is null; any other flag leaves the key out of the row map.
            if (list.get(x).getWhetherExemptionFromPostage() == 1) {
                hs.put("freeShippingWrap", "包邮");
            } else if (list.get(x).getWhetherExemptionFromPostage() == 2) {
                if (list.get(x).getSpecifiedAmountExemptionFromPostage() != null) {
                    hs.put("freeShippingWrap", "满" + list.get(x).getSpecifiedAmountExemptionFromPostage() + "元包邮");
                } else {
                    hs.put("freeShippingWrap", "满0元包邮");
                }
            }

            data.add(hs);
            if (ga != null) {
                // When an adapter already exists, only rows beyond the size of its own list are
                // added. For example, with 10 rows already in the adapter and list now at 20,
                // indexes 10 to 19 are appended and the first 10 are skipped.
                if (x >= ga.list.size()) {
                    ga.list.add(hs);
                }

            }
        }
        // A new adapter gets the full row list; an existing one was extended in the loop and only
        // needs a refresh.
        if (ga == null) {
            ga = new GoodsListApater(WholesaleGoodsListActivity.this, data);
            goodsList.setAdapter(ga);
        } else {
            ga.notifyDataSetChanged();
        }

        goodsList.setOnItemClickListener(new GoodsListItemClick());

    }

    //商品点击事件
    class GoodsListItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //当点击子条目时回调，position:点击的索引值

            Intent intent = new Intent().setClass(view.getContext(), GoodsDetailsActivity.class);
            // The footer is added after all items, so a clickable row's position is the same as
            // its index in list.
            intent.putExtra("goodsbasicInfoId", list.get(position).getGoodsbasicInfoId() + "");
            intent.putExtra("wholesale", "wholesale");
            startActivity(intent);

        }
    }

    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                gvo = (GoodsVo) obj;
                // Non-empty rows map to 1, an empty list maps to 2, and a null response or null
                // list maps to 404. The view work is then passed to cateHandler rather than done
                // in this callback.
                if (gvo != null && gvo.getList() != null && gvo.getList().size() > 0) {
                    msg.what = 1;
                } else if (gvo != null && gvo.getList() != null && gvo.getList().size() == 0) {
                    msg.what = 2;
                } else if (gvo != null && gvo.getList() == null) {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            cateHandler.sendMessage(msg);
        }
    }

    //handler
    Handler cateHandler = new Handler() {
        public void handleMessage(Message msg) {
            // onDestroy nulls the view fields, so a reply that arrives after destruction must stop
            // here before touching them.
            if (isDestroyed()) return;
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                goodsListFa.setVisibility(View.VISIBLE);
                insertGoodsListInUi();
            } else if (msg.what == 2) {
                // With an empty page, the list is hidden only when nothing was loaded before;
                // earlier pages stay visible.
                if (list == null || list.size() == 0) {
                    goodsListFa.setVisibility(View.GONE);
                }
                Toast.makeText(WholesaleGoodsListActivity.this, "没有找到任何相关商品", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                // A failed later page steps the counter back, so the next scroll to the bottom
                // asks for the same page again; page 1 is never decremented.
                if (pageNumber > 1) pageNumber--;//这一页没拿到，下次还要这一页
                if (list == null || list.size() == 0) {
                    goodsListFa.setVisibility(View.GONE);
                }
                Toast.makeText(WholesaleGoodsListActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            // Cleared after both refresh indicators are reset, which lets the scroll listener
            // request the next page.
            isLoading = false;

            //给listView设置底部加载更多选项
            if (list != null && list.size() == (pageSize * pageNumber)) {
                if (goodsList.getFooterViewsCount() != 0 && footerView != null) {
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(WholesaleGoodsListActivity.this).inflate(R.layout.pull_to_load_footer, null);
                goodsList.addFooterView(footerView, null, false);
            } else if (list != null && list.size() >= 5) {
                if (goodsList.getFooterViewsCount() != 0 && footerView != null) {
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(WholesaleGoodsListActivity.this).inflate(R.layout.footer_lips, null);
                goodsList.addFooterView(footerView, null, false);
            }
        }
    };

    //下拉刷新，上拉加载
    class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
            // Starts over from page 1: the old response, adapter and rows are dropped so the next
            // reply builds a new adapter from scratch.
            pageNumber = 1;
            gvo = null;
            if (ga != null) {
                ga = null;
                goodsList.setAdapter(null);//旧行随列表一起清掉
            }
            if (list != null && list.size() != 0) {
                list.clear();
            }
            loadData();
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载

        }
    }

    //切换商品列表
    private void onChangeQueryGoods(int x) {
        pricesImg.setVisibility(View.GONE);
        comprehensiveWrap.setTextColor(ContextCompat.getColor(this, R.color.mainFontColor));
        newsWrap.setTextColor(ContextCompat.getColor(this, R.color.mainFontColor));
        pricesWrap.setTextColor(ContextCompat.getColor(this, R.color.mainFontColor));
        salesVolumeWrap.setTextColor(ContextCompat.getColor(this, R.color.mainFontColor));

        switch (x) {
            case 1:
                sort = 1;
                newsWrap.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
            case 2:
                sort = 2;
                comprehensiveWrap.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;
            case 3:
                pricesImg.setVisibility(View.VISIBLE);
                sort = 3;
                pricesWrap.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                pricesImg.setImageResource(R.mipmap.price_2_icon);
                break;
            case 4:
                pricesImg.setVisibility(View.VISIBLE);
                sort = 4;
                pricesWrap.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                pricesImg.setImageResource(R.mipmap.price_1_icon);
                break;
            case 5:
                sort = 5;
                salesVolumeWrap.setTextColor(ContextCompat.getColor(this, R.color.mainColor));
                break;

        }

        gvo = null;
        pageNumber = 1;//页数
        ga = null;
        // Detaching the adapter clears the old rows on screen at once, since ga is rebuilt from
        // the new list when the reply arrives.
        goodsList.setAdapter(null);//旧行随列表一起清掉
        loadingWrap.setVisibility(View.VISIBLE);
        if (list != null && list.size() > 0) {
            list.clear();
        }
        loadData();
    }

    //listView的滚动监听
    class ScrollOnBt implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        //滚动过程中回调
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //view是当前视图对象ListView
            //firstVisibleItem列表中第一可见项索引值
            //visibleItemCount当前可见项总数
            //totalItemCount总项数

            //这里防止重复加载数据
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = goodsList.getChildAt(0);
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                    //到了顶部
                }
            } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                View lastVisibleItemView = goodsList.getChildAt(goodsList.getChildCount() - 1);
                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == goodsList.getHeight() && !isLoading) {
                    //当前item的底部到了listView的底部
                    loadingMore();//加载更多
                }
            }
        }
    }

    //加载更多
    private void loadingMore() {
        // gvo holds the last reply, which reports whether the page just shown is the final one.
        if (!gvo.isLastPage()) {
            pageNumber += 1;
            loadData();
        } else {
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            // On the last page isLoading stays set, so further scrolling does not fetch again; a
            // new query through refresh or a sort change clears it when its reply is handled.
            isLoading = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after the superclass call; cateHandler's isDestroyed check keeps late
        // replies from touching them.
        super.onDestroy();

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
    }
}
