/*
 * Shows a paged list of goods for either a category id or a search text taken from the launching
 * intent. Each server request carries an increasing queryCode. Replies reach resultOnActivity,
 * which sorts them into data, empty or failure and posts a Message to cateHandler. The handler
 * drops any reply whose code is no longer current, appends the rows and picks a footer. Sort tabs,
 * pull-down refresh and a new search result each reset paging and reload, and scrolling to the
 * bottom asks for the next page.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.annotation.TargetApi;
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
 * All fields are touched only from UI callbacks and cateHandler; the no-argument Handler binds to
 * the creating thread's Looper, so the list and paging state change on one thread.
 */
public class GoodsListActivity extends BaseActivity {
    private LinearLayout returnWrap;//返回键
    private PullToRefreshListView  goodsListFa; //刷新控件
    private ListView goodsList;//商品列表控件
    private ImageView toCartImg;// 购物车
    /**
     * Latest server reply; insertGoodsListInUi reads its rows and loadingMore reads isLastPage
     * from it.
     */
    private GoodsVo gvo;
    private RelativeLayout loadingWrap;//加载控件
    private Intent intent;
    private RelativeLayout noHadWrap;//没有数据控件
    private TextView comprehensiveWrap;//综合
    private TextView newsWrap;//新品
    private TextView pricesWrap;//价格
    private TextView salesVolumeWrap;//销量
    private GoodsListApater ga;
    private ArrayList<GoodsEntity> list;
    /**
     * Blocks the scroll listener from starting another page while a request is in flight; it is
     * also set true once the last page is reached, so scrolling stops loading until a refresh or
     * reply clears it.
     */
    private boolean isLoading=false;//是否加载中
    /**
     * One-based page index sent to the server; rolled back on a failed next-page load.
     */
    private int pageNumber=1;//页码
    private int pageSize=10;//每页条数
    private String goodsCateGoryId;//商品分类ID
    /**
     * When both this and goodsCateGoryId are set, queryGoodsFromService uses the search text and
     * the search endpoint.
     */
    private String  searchCon;
    private TextView searchInputWrap;//跳转到搜索页面
    private RelativeLayout pricesWrapFa;
    /**
     * Sort mode: 1 new, 2 openDetail, 3 price with tag 1, 4 price with tag 2, 5 sales.
     */
    private int sort=1;
    private int queryCode=1;//最近一次查询的请求码，较早查询的应答不再处理
    private TextView cartGoodsNumWrap;
    private  View footerView=null;//底部视图
    private ImageView pricesImg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodslist);
        initView();
        loadData();
    }
    /**
     * msg.arg1 holds the request code and msg.what the outcome: 1 rows, 2 empty page, 404 failure.
     */
    Handler cateHandler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The code is checked again here because a newer query may start between sendMessage
            // and handling; the destroyed check stops it touching views that onDestroy has nulled.
            if (isDestroyed() || msg.arg1!=queryCode) return;
            loadingWrap.setVisibility(View.GONE);
            if(msg.what==1){
                goodsListFa.setVisibility(View.VISIBLE);
                insertGoodsListInUi();
            }else if(msg.what==2){
                // An empty reply hides the list only when nothing is loaded yet, so an empty later
                // page keeps the rows already shown.
                if(list==null||list.size()==0){
                    goodsListFa.setVisibility(View.GONE);
                }
            }else if(msg.what==404){
                if(pageNumber>1) pageNumber--;//下一页没取到，页码退回
                if(list==null||list.size()==0){
                    goodsListFa.setVisibility(View.GONE);
                }
                Toast.makeText(GoodsListActivity.this,getResources().getString(R.string.noNet),Toast.LENGTH_LONG).show();
            }
            // Both indicators are completed because the reply may come from a pull-down or a
            // paging load.
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            isLoading=false;
            // When every page so far was full, more may exist and the loading footer is shown;
            // with pageSize 10 on page 2, 20 rows match. With 17 rows it falls to the next branch
            // and shows the end footer, since at least 5 rows exist. Fewer than 5 rows add no new
            // footer.
            if(list!=null&&list.size() == pageSize*pageNumber){
                if(goodsList.getFooterViewsCount()!=0&&footerView!=null){
                    //如果存在一个没加载完成的底部视图，则移除它，生成另一个新的底部视图
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.pull_to_load_footer, null);
                // The footer is added as not selectable, so tapping it fires no item click.
                goodsList.addFooterView(footerView, null, false);
            }else if(list!=null&&list.size()>=5){
                if(goodsList.getFooterViewsCount()!=0&&footerView!=null){
                    //如果存在一个没加载完成的底部视图，则移除它，生成另一个新的底部视图
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.footer_lips, null);
                goodsList.addFooterView(footerView, null, false);
            }
        }
    };

    /***
     * 返回后再次显示
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge shows only for a logged-in member with a positive cart count, and is
        // refreshed each time the screen comes back.
        if(Contains.member!=null&& Contains.cartNum>0){
            cartGoodsNumWrap.setText(""+Contains.cartNum);
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
        }else{
            cartGoodsNumWrap.setVisibility(View.GONE);
        }

    }

    /***
     * 获得控件
     */
    @TargetApi(23)
    public void initView(){
        super.initView();
        returnWrap=(LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);

        goodsListFa=(PullToRefreshListView) findViewById(R.id.goodsListFa);
        goodsListFa.setPullRefreshEnabled(true);//刷新
        // Built-in pull-up loading is off; paging is driven by ScrollOnBt instead.
        goodsListFa.setPullLoadEnabled(false);
        goodsListFa.setOnRefreshListener(new onreFreshAndUpload());
        // The inner ListView gets the adapter, footers and listeners.
        goodsList=goodsListFa.getRefreshableView();
        goodsList.setDividerHeight(0);
        goodsList.setVerticalScrollBarEnabled(true);

        toCartImg=(ImageView) findViewById(R.id.toCartImg);
        toCartImg.setOnClickListener(GoodsListActivity.this);
        loadingWrap=(RelativeLayout) findViewById(R.id.loadingWrap);
        noHadWrap=(RelativeLayout) findViewById(R.id.noHadWrap);
        comprehensiveWrap=(TextView) findViewById(R.id.comprehensiveWrap);
        comprehensiveWrap.setOnClickListener(this);
        newsWrap=(TextView) findViewById(R.id.newsWrap);
        newsWrap.setOnClickListener(this);
        pricesWrap=(TextView) findViewById(R.id.pricesWrap);
        pricesImg=(ImageView) findViewById(R.id.pricesImg);
        pricesWrapFa=(RelativeLayout) findViewById(R.id.pricesWrapFa);
        pricesWrapFa.setOnClickListener(GoodsListActivity.this);
        salesVolumeWrap=(TextView) findViewById(R.id.salesVolumeWrap);
        salesVolumeWrap.setOnClickListener(this);
        searchInputWrap=(TextView) findViewById(R.id.searchInputWrap);
        cartGoodsNumWrap=(TextView) findViewById(R.id.cartGoodsNumWrap);
        searchInputWrap.setOnClickListener(this);
        intent=getIntent();
        // Either extra may be absent; if both are, loadData shows nothing.
        if(intent!=null&&intent.getStringExtra("goodsCateGoryId")!=null){
            this.goodsCateGoryId=intent.getStringExtra("goodsCateGoryId");
        }
        if(intent!=null&&intent.getStringExtra("searchCon")!=null){
            searchCon=intent.getStringExtra("searchCon");
        }
        goodsList.setOnScrollListener(new ScrollOnBt());
    }
    /**
     * Loads the next page when the list is scrolled so its last child sits flush with the bottom
     * edge.
     */
    class ScrollOnBt implements AbsListView.OnScrollListener{

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(firstVisibleItem==0){
                View firstVisibleItemView = goodsList.getChildAt(0);
                if(firstVisibleItemView != null && firstVisibleItemView.getTop() == 0){
                }

            }else{
                // This is reached only when the first row has scrolled off (firstVisibleItem above
                // 0), so a list that fits on one screen never pages from here.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 滑到底部时加载下一页
                    View lastVisibleItemView = goodsList
                            .getChildAt(goodsList.getChildCount() - 1);
                    if (lastVisibleItemView != null
                            && lastVisibleItemView.getBottom() == goodsList
                            .getHeight()) {
                        // Without this guard every scroll event at the bottom would start another
                        // request.
                        if(!isLoading) {
                            loadingMore();
                        }
                    }
                }
            }
        }
    }

    /***
     * 默认加载数据
     */
    public void loadData(){
        // Also used for paging and re-sorting, so it relies on pageNumber and sort being set
        // first.
        super.loadData();
        if(goodsCateGoryId!=null){
            queryGoodsFromService();
        }else if(searchCon!=null){
            queryGoodsFromService();
        }else{
            // With no category and no search text there is nothing to query, so the spinner and
            // the list are both hidden.
            loadingWrap.setVisibility(View.GONE);
            goodsListFa.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.returnWrap:
                finish();
                break;
            case R.id.searchInputWrap:
                Intent seachIntent=new Intent().setClass(GoodsListActivity.this,SearchActivity.class);
                seachIntent.putExtra("activity","goodList");
                // Request code 1; the reply is handled in onActivityResult, which checks for
                // result code 1.
                startActivityForResult(seachIntent, 1);
                break;
            case R.id.toCartImg:
                // A member id of 0 counts as not logged in.
                if(Contains.member==null||Contains.member.getMemberId()==0){
                    Intent intent=new Intent().setClass(GoodsListActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent().setClass(GoodsListActivity.this,CartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.salesVolumeWrap:
                onChangeQueryGoods(5);
                break;
            case R.id.newsWrap:
                onChangeQueryGoods(1);
                break;
            case R.id.comprehensiveWrap:
                onChangeQueryGoods(2);
                break;
            case R.id.pricesWrapFa:
                // Repeated taps on price switch between modes 4 and 3; the first tap from any
                // other mode picks 4.
                if(sort==4){
                    onChangeQueryGoods(3);
                }else{
                    onChangeQueryGoods(4);
                }
                break;
        }
    }

    /***
     * 查询商品
     */
    private void queryGoodsFromService(){
        // Incrementing queryCode here makes every reply from an earlier request be ignored, both
        // in resultOnActivity and in the handler.
        isLoading=true;
        queryCode++;
        // Values must line up with the names array below: key, pageNumber, pageSize, tagName, tag.
        // For example, sort 4 on page 2 gives [categoryId, "2", "10", "price", "2"]. A caller must
        // set searchCon or goodsCateGoryId first, or the key is missing.
        ArrayList<Object> data=new ArrayList<Object>();
        if(searchCon!=null){
            data.add(""+searchCon);
        }else if(goodsCateGoryId!=null){
            data.add(""+this.goodsCateGoryId);
        }
        data.add(""+pageNumber);
        data.add(""+pageSize);
        switch (sort){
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
        // The queryCode passed here is the id that resultOnActivity compares against; search and
        // category use different OkHttpUtil calls and endpoints.
        if(searchCon!=null){
            OkHttpUtil.activityObjHttpService(new String[]{"searchContent","pageNumber","pageSize","tagName","tag"},data,
                    "search/searchGoodsForIndex",new GoodsVo(),queryCode,this);
        }else if(goodsCateGoryId!=null){
            OkHttpUtil.activityObjHttpServiceGet(new String[]{"goodsCateGoryId","pageNumber","pageSize","tagName","tag"},data,
                    "sp/queryGoodsForGoodsCateGory",new GoodsVo(),queryCode,this);
        }
    }

    /***
     * 将商品列表插入到UI中
     */
    private void insertGoodsListInUi(){
        // Appends the latest page to list, then rebuilds a display map for every row.
        if(list==null){
            list=new ArrayList<GoodsEntity>();
        }
        // Assumes gvo holds a non-empty list, which the handler ensures by calling this only for
        // what==1.
        list.addAll(gvo.getList());
        ArrayList<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
        for(int x=0;x<list.size();x++){
            HashMap<String,Object> hs=new HashMap<String,Object>();
            hs.put("goodsImg",""+list.get(x).getGoodPic());
            hs.put("goodsName",""+list.get(x).getGoodInfoName());
            hs.put("goodsPrice","￥"+list.get(x).getGoodsPrice());
            hs.put("specifications","/"+list.get(x).getGoodUnit());
            // Counts above 9999 are shown capped as "9999+".
            if(list.get(x).getSalesCount()>9999){
                hs.put("salesVolumeWrap","销量 9999+");
            }else{
                hs.put("salesVolumeWrap","销量 "+list.get(x).getSalesCount());
            }
            if(list.get(x).getOpenDetail()>9999){
                hs.put("openDetailsWrap","人气 9999+");
            }else{
                hs.put("openDetailsWrap","人气 "+list.get(x).getOpenDetail());
            }
            hs.put("praiseRate",list.get(x).getPraiseRate()+"%好评");
            // Postage flag 1 means free shipping and 2 means free above a threshold, with a
            // missing threshold shown as 0. Any other value leaves the key unset.
            if(list.get(x).getWhetherExemptionFromPostage()==1){
                hs.put("freeShippingWrap","包邮");
            }else if(list.get(x).getWhetherExemptionFromPostage()==2){
                if(list.get(x).getSpecifiedAmountExemptionFromPostage()!=null){
                    hs.put("freeShippingWrap","满"+list.get(x).getSpecifiedAmountExemptionFromPostage()+"元包邮");
                }else{
                    hs.put("freeShippingWrap","满0元包邮");
                }
            }
            data.add(hs);
            // With an existing adapter, only new rows are appended to its list. If it held 10 rows
            // and list now has 20, indices 10 to 19 are added and the first 10 maps are rebuilt
            // but not used.
            if(ga!=null&&x>=ga.list.size()){
                ga.list.add(hs);
            }
        }
        if(ga==null){
            ga=new GoodsListApater(GoodsListActivity.this,data);
            goodsList.setAdapter(ga);
        }else{
            ga.notifyDataSetChanged();
        }
        // Click positions index straight into list, so list and the adapter rows must stay in the
        // same order.
        goodsList.setOnItemClickListener(new GoodsListItemClick());
    }

    /***
     * 服务器返回
     * @param obj
     * @param id
     */
    public void resultOnActivity(Object obj,int id){
        // Replies carrying an old id are dropped before gvo is touched, so a slow earlier page
        // cannot overwrite the current one.
        super.resultOnActivity(obj,id);
        if(id==queryCode){
            Message msg=new Message();
            msg.arg1=id;
            if(obj!=null){
                // gvo is replaced before the handler runs, and loadingMore later reads isLastPage
                // from this reply.
                gvo=(GoodsVo)obj;
                // A non-empty list maps to 1, an empty list to 2, and a null list or null reply to
                // 404.
                if(gvo!=null&&gvo.getList()!=null&&gvo.getList().size()>0){
                    msg.what=1;
                }else if(gvo!=null&&gvo.getList()!=null&&gvo.getList().size()==0){
                    msg.what=2;
                }else if(gvo!=null&&gvo.getList()==null){
                    msg.what=404;
                }
            }else{
                msg.what=404;
            }
            cateHandler.sendMessage(msg);
        }
    }

    /***
     * 切换 排序方式
     * @param x
     */
    private void onChangeQueryGoods(int x){
        // All four tabs are reset to the normal color and the price arrow is hidden, then only the
        // chosen tab is highlighted.
        pricesImg.setVisibility(View.GONE);
        comprehensiveWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainFontColor));
        newsWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainFontColor));
        pricesWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainFontColor));
        salesVolumeWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainFontColor));
        switch (x){
            case 1:
                sort=x;
                newsWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainColor));
                break;
            case 2:
                sort=x;
                comprehensiveWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainColor));
                break;
            case 3:
                pricesImg.setVisibility(View.VISIBLE);
                sort=x;
                pricesWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainColor));
                pricesImg.setImageResource(R.mipmap.price_2_icon);
                break;
            case 4:
                pricesImg.setVisibility(View.VISIBLE);
                sort=x;
                pricesWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainColor));
                pricesImg.setImageResource(R.mipmap.price_1_icon);
                break;
            case 5:
                sort=x;
                salesVolumeWrap.setTextColor(ContextCompat.getColor(GoodsListActivity.this,R.color.mainColor));
                break;
        }
        // Dropping the adapter makes the next insertGoodsListInUi build a fresh one from page 1.
        // The queryCode bump inside loadData makes any in-flight reply for the old sort get
        // ignored.
        gvo=null;
        pageNumber=1;
        ga=null;
        goodsList.setAdapter(null);
        loadingWrap.setVisibility(View.VISIBLE);
        if(list!=null&&list.size()>0){
            list.clear();
        }
        loadData();
    }

    /**
     * 下拉刷新监听
     */
    class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {

        /***
         * 刷新
         * @param refreshView
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same reset as a sort change, plus clearing isLoading so paging works again after the
            // last page was reached.
            pageNumber=1;
            gvo=null;
            if(ga!=null){
                ga=null;
                goodsList.setAdapter(null);
            }
            if(list!=null&&list.size()!=0){
                list.clear();
            }
            isLoading=false;
            loadData();
        }

        /***
         * 加载更多
         * @param refreshView
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    }

    /***
     * 加载更多商品
     */
    private void loadingMore(){
        // On the last page, isLoading stays true so the scroll listener stops asking; only a
        // refresh, a re-sort or a new search clears it.
        if(!gvo.isLastPage()){
            // The page number is advanced before loading; the handler rolls it back if the request
            // fails.
            pageNumber=pageNumber+1;
            loadData();
        }else{
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            isLoading=true;
        }
    }

    /**
     * 商品列表 点击
     */
    class GoodsListItemClick implements AdapterView.OnItemClickListener {

        /***
         * List 点击
         * @param parent
         * @param view
         * @param position
         * @param id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent().setClass(view.getContext(),GoodsDetailsActivity.class);
            // The id is sent as a string extra.
            intent.putExtra("goodsbasicInfoId",""+ list.get(position).getGoodsbasicInfoId());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result replaces searchCon, which from now on takes precedence over any category
        // id. Paging state is then reset and the query runs directly, without going through
        // loadData.
        if(resultCode==1&&data!=null&&data.hasExtra("searchCon")){
            searchCon=""+data.getStringExtra("searchCon");
            pageNumber=1;
            gvo=null;
            if(ga!=null){
                ga=null;
                goodsList.setAdapter(null);
            }
            if(list!=null&&list.size()!=0){
                list.clear();
            }
            queryGoodsFromService();
        }
    }

    /***
     * 清除缓存
     */
    @Override
    protected void onDestroy() {
        // References are nulled after super.onDestroy; the handler's isDestroyed check keeps late
        // replies from using them.
        super.onDestroy();
        returnWrap=null;
        goodsListFa=null;
        goodsList=null;
        toCartImg=null;
        gvo=null;
        loadingWrap=null;
        intent=null;
        noHadWrap=null;
        comprehensiveWrap=null;
        newsWrap=null;
        pricesWrap=null;
        salesVolumeWrap=null;
        ga=null;
        list=null;
        searchCon=null;
        searchInputWrap=null;
        pricesWrapFa=null;
        pricesImg=null;
        cartGoodsNumWrap=null;
        footerView=null;
    }
}
