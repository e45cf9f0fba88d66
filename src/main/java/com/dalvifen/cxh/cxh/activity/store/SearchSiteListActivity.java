/*
 * Shows paged store search results for a term passed in the "searchCon" intent extra. searchStore
 * sends a GET to "store/searchStore" with the term, page number and page size. resultOnActivity
 * sorts the reply into a message code and posts it to storeListHandler, which grows the list and
 * sets the loading overlay and footer. Pulling down resets to page 1 and drops the list and
 * adapter. Scrolling to the bottom calls loadingMore, which moves to the next page unless svo
 * reports the last page, while isLoading keeps scroll events from starting overlapping requests.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.AllSiteListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.SiteListVo;
import com.dalvifen.cxh.cxh.entity.StoreEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchSiteListActivity extends BaseActivity {
    private RelativeLayout loadingWrap,noHadWrap;
    private PullToRefreshListView siteListFa;
    private ListView siteListView;
    private SiteListVo svo;
    private ArrayList<StoreEntity> list;
    private View footerView;
    private AllSiteListApater sa;
    /**
     * pageNumber counts from 1, and list holds every page fetched so far, so the footer logic can
     * compare list.size() with pageSize*pageNumber.
     */
    private int pageNumber=1,pageSize=10;
    /**
     * True from the start of a request until the handler has processed its reply. loadingMore also
     * leaves it true once the last page is reached, which stops further scroll-triggered loads
     * until a pull-down sets it back to false.
     */
    private boolean isLoading=false;
    private Intent intent;
    private String searchCon="";
    private LinearLayout returnWrap;
    private TextView titleView;
    private TextView searchInputWrap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_all_site);
        initView();
        loadData();
    }
    public void initView() {
        super.initView();
        returnWrap= (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        returnWrap.setVisibility(View.VISIBLE);
        titleView= (TextView) findViewById(R.id.titleView);
        titleView.setText("搜索商家");
        loadingWrap= (RelativeLayout) findViewById(R.id.loadingWrap);
        siteListFa= (PullToRefreshListView) findViewById(R.id.siteListFa);
        // Only pull-down refresh is enabled; further pages are requested by the scroll listener,
        // not by pull-up.
        siteListFa.setPullRefreshEnabled(true);
        siteListFa.setPullLoadEnabled(false);
        siteListFa.setOnRefreshListener(new onreFreshAndUpload());
        siteListView=siteListFa.getRefreshableView();
        siteListView.setDivider(ContextCompat.getDrawable(this, R.color.transparentColor));
        siteListView.setDividerHeight(Util.dp2px(this,5.0f));
        siteListView.setCacheColorHint(ContextCompat.getColor(this,R.color.transparentColor));
        siteListView.setBackgroundColor(ContextCompat.getColor(this,R.color.transparentColor));
        siteListView.setBackgroundResource(R.color.transparentColor);
        siteListView.setPadding(0,Util.dp2px(this,5.0f),0,0);
        siteListView.setVerticalScrollBarEnabled(false);
        noHadWrap= (RelativeLayout) findViewById(R.id.noHadWrap);
        siteListView.setOnScrollListener(new ScrollOnBt());
        searchInputWrap= (TextView) findViewById(R.id.searchInputWrap);
        searchInputWrap.setOnClickListener(this);
        intent=getIntent();
        if(intent!=null){
            if(intent.hasExtra("searchCon")){
                searchCon=""+intent.getStringExtra("searchCon");
            }
        }
    }
    /**
     * Called from onCreate, from pull-down refresh and from loadingMore; each call fetches
     * whatever page pageNumber currently names.
     */
    public void loadData(){
        super.loadData();
        searchStore();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.returnWrap:
                finish();
                break;
            case R.id.searchInputWrap:
                finish();
                break;
        }
    }
    /**
     * isLoading is set before the request is sent. Values in data pair by position with the names
     * array, and result code 1 routes the reply back to resultOnActivity.
     */
    private void searchStore(){
        isLoading=true;
        ArrayList<Object> data=new ArrayList<>();
        data.add(""+searchCon);
        data.add(""+pageNumber);
        data.add(""+pageSize);
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"searchName","pageNumber","pageSize"},data,"store/searchStore",new SiteListVo(),1,this);
    }
    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Message codes: 1 means a non-empty page, 2 an empty list, 3 a reply with no list, and
        // 404 no reply object at all.
        if(code==1){
            Message msg=new Message();
            if(obj!=null){
                svo= (SiteListVo) obj;
                if(svo!=null && svo.getList()!=null && svo.getList().size()>0){
                    msg.what=1;
                }else if(svo!=null && svo.getList()!=null && svo.getList().size()==0){
                    msg.what=2;
                }else {
                    msg.what=3;
                }
            }else{
                msg.what=404;
            }
            storeListHandler.sendMessage(msg);
        }
    }
Handler storeListHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        // A reply can arrive after the activity is finished, when onDestroy has already nulled the
        // views this handler uses.
        if (isDestroyed()) return;
        super.handleMessage(msg);
        loadingWrap.setVisibility(View.GONE);
        if(msg.what==1) {
            initStoreData();
        }else if(msg.what==2) {

        }else if(msg.what==3) {

        }else if(msg.what==404) {
            if(pageNumber>1) pageNumber--; //这一页没拿到，下次还要这一页
            Toast.makeText(SearchSiteListActivity.this,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
        }
        // When nothing has accumulated, for example an empty first page, the whole pull-to-refresh
        // list is hidden.
        if(list == null || list.size() == 0){
            siteListFa.setVisibility(View.GONE);
        }
        siteListFa.onPullDownRefreshComplete();
        siteListFa.onPullUpRefreshComplete();
        isLoading=false;
        // A full page means more may follow; otherwise show the end-of-list footer
        if(list !=null && list.size() == pageSize*pageNumber){
            // With pageSize 10, after page 2 a list of 20 equals 10*2, so the load-more footer is
            // attached. A list of 17 falls to the next branch and gets the end-of-list footer, and
            // under 5 items gets no new footer. Removing the old footer first keeps at most one
            // attached.
            if(siteListView.getFooterViewsCount() != 0 && footerView!=null) {
                siteListView.removeFooterView(footerView);
            }
            footerView = LayoutInflater.from(SearchSiteListActivity.this).inflate(R.layout.pull_to_load_footer,null);
            siteListView.addFooterView(footerView);
        } else if(list !=null && list.size() >= 5) {
            if(siteListView.getFooterViewsCount() != 0 && footerView!=null) {
                siteListView.removeFooterView(footerView);
            }
            footerView = LayoutInflater.from(SearchSiteListActivity.this).inflate(R.layout.footer_lips,null);
            siteListView.addFooterView(footerView);
        }
    }
};
    /**
     * Appends the newest page from svo to list, then builds row maps for every item. When the
     * adapter already exists, only rows at an index past sa.list's size are appended to it: if
     * sa.list has 10 rows and list grows to 20, rows 10 to 19 are added. On the first call the
     * full data list becomes the new adapter.
     */
    private void initStoreData(){
        if(list==null){
            list=new ArrayList<>();
        }
        list.addAll(svo.getList());
        ArrayList<HashMap<String,Object>> data=new ArrayList<>();
        for(int x=0;x<list.size();x++){
            HashMap<String,Object> hs=new HashMap<>();
            hs.put("storeNameView",""+list.get(x).getStoreName());
            hs.put("siteAddressView","地址："+list.get(x).getAddress());
            data.add(hs);
            if(sa!=null && x>=sa.list.size()){
                sa.list.add(hs);
            }
        }
        if(sa==null){
            sa=new AllSiteListApater(this,data,null);
            siteListView.setAdapter(sa);
        }else{
            sa.notifyDataSetChanged();
        }
    }
    class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Discarding the adapter makes the next initStoreData build a fresh one instead of
            // appending to the old rows.
            pageNumber = 1;
            svo = null;
            if (sa != null){
                sa = null;
                siteListView.setAdapter(null); //旧行随列表一起清掉
            }
            if (list != null){
                if (list.size() != 0){
                    list.clear();
                }
            }
            // Clears the flag in case loadingMore left it true after reaching the last page, so
            // bottom scrolling can load again.
            isLoading = false;
            loadData();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
    }
    /**
     * Uses svo, the most recent page reply, to decide whether another page exists. On the last
     * page it only completes the refresh indicators and sets isLoading so repeated bottom-scroll
     * events stop calling here.
     */
    private void loadingMore(){
        if(!svo.isLastPage()) {
            pageNumber++;
            loadData();
        }else{
            siteListFa.onPullDownRefreshComplete();
            siteListFa.onPullUpRefreshComplete();
            isLoading = true;
        }
    }
    class ScrollOnBt implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(firstVisibleItem == 0){
                View firstVisibleItemView = siteListView.getChildAt(0);
                if(firstVisibleItemView != null && firstVisibleItemView.getTop() == 0){
                }
            }else if(firstVisibleItem + visibleItemCount == totalItemCount){
                // Scrolled to the very bottom: load the next page
                View lastVisibleItemView = siteListView.getChildAt(siteListView.getChildCount() - 1);
                // The last row's bottom must sit exactly at the list's height, meaning fully
                // scrolled. onScroll fires many times during a scroll, so the isLoading check
                // keeps one page from being requested repeatedly.
                if(lastVisibleItemView != null && lastVisibleItemView.getBottom() == siteListView.getHeight()){
                    if(!isLoading){
                        loadingMore();
                    }
                }
            }
        }
    }
    /**
     * position indexes list directly. It opens SiteGoodsListActivity with the store id, name, and
     * an address made by joining province, city, county and street text with no separators.
     */
    public void goSiteIndexFc(int position){
        Intent intents=new Intent().setClass(this,SiteGoodsListActivity.class);
        intents.putExtra("storeId",""+list.get(position).getStoreId());
        intents.putExtra("storeName",""+list.get(position).getStoreName());
        intents.putExtra("storeAddress",""+list.get(position).getProvinceText()+list.get(position).getCityText()+list.get(position).getCountyText()+list.get(position).getAddress());
        startActivity(intents);
    }

    @Override
    protected void onDestroy() {
        // The references are nulled after super.onDestroy; storeListHandler checks isDestroyed
        // before touching them.
        super.onDestroy();
        loadingWrap=null;
        siteListFa=null;
        siteListView=null;
        noHadWrap=null;
        svo=null;
        list=null;
        footerView=null;
        sa=null;
        searchCon=null;
        intent=null;
        returnWrap=null;
        titleView=null;
        searchInputWrap=null;
    }
}
