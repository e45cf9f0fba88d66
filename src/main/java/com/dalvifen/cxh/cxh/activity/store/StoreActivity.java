/*
 * Shows one store's details and a paged list of its goods, keyed by the "testStoreId" intent
 * extra. loadData fires two independent GETs, details with code 1 and a goods page with code 2.
 * resultOnActivity turns each reply into a message for storeDetailsHandler or storeGoodsHandler.
 * Goods pages accumulate in list, and pull-up in the scroll view requests the next page until the
 * reply reports the last one. A self-reposting runnable tints the header by scroll position until
 * onDestroy removes it.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.StoreGoodsListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.StoreGoodsVo;
import com.dalvifen.cxh.cxh.entity.TestStoreEntity;
import com.dalvifen.cxh.cxh.entity.TestStoreGoodEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class StoreActivity extends BaseActivity {
    private LinearLayout returnWrap;
    private NmoreListView goodsList;
    private PullToRefreshScrollView scrollFaView;
    private ScrollView scrollView;
    private Intent intent;
    private String testStoreId;
    private TestStoreEntity se;
    private TextView storeNameView,addressView,telView;
    private RelativeLayout telViewWrap;
    private ImageView storeLogoView;
    private StoreGoodsVo sgvo;
    private ArrayList<TestStoreGoodEntity> list;
    private StoreGoodsListApater sga;
    private Dialog loadingDialog;
    private RelativeLayout headerWrap;
    private RelativeLayout noHadWrap;
    private Handler mHandler;
    private Runnable mRunnable;
    private TextView openTimeView;
    private int pageNumber=1,pageSize=10;
    /**
     * The variable time is not read anywhere in this class.
     */
    private int time=61;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        initView();
        loadData();
        // Must run after initView, because the polling runnable uses mHandler, scrollView and
        // headerWrap created there.
        isStartTime();
    }
    public void initView() {
        super.initView();
        headerWrap= (RelativeLayout) findViewById(R.id.headerWrap);
        scrollFaView= (PullToRefreshScrollView) findViewById(R.id.scrollFaView);
        // Only pull-up, which loads more goods, is enabled here; initGoodsData turns it off if the
        // first page is shorter than pageSize.
        scrollFaView.setPullRefreshEnabled(false);
        scrollFaView.setPullLoadEnabled(true);
        scrollFaView.setOnRefreshListener(new OnreFreshAndUpload());
        scrollView=scrollFaView.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);
        // The store details and goods list live in this inflated layout, which becomes the scroll
        // view's content, so their views are found on views. returnWrap is in the activity layout
        // itself.
        View views= LayoutInflater.from(this).inflate(R.layout.layout_store_chidlren,null);
        returnWrap= (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        goodsList= (NmoreListView) views.findViewById(R.id.goodsList);
        storeNameView= (TextView) views.findViewById(R.id.storeNameView);
        addressView= (TextView) views.findViewById(R.id.addressView);
        telView= (TextView) views.findViewById(R.id.telView);
        telViewWrap= (RelativeLayout) views.findViewById(R.id.telViewWrap);
        storeLogoView= (ImageView) views.findViewById(R.id.storeLogoView);
        noHadWrap= (RelativeLayout) views.findViewById(R.id.noHadWrap);
        openTimeView= (TextView) views.findViewById(R.id.openTimeView);
        telViewWrap.setOnClickListener(this);
        scrollView.addView(views);
        intent=getIntent();
        if(intent!=null && intent.hasExtra("testStoreId")){
            testStoreId=intent.getStringExtra("testStoreId");
        }
        mHandler=new Handler();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The dialog is fetched before the requests so storeGoodsHandler can dismiss it. The two
        // replies may arrive in either order, since each has its own handler.
        getLoadingDialog();
        getStoreDetails();
        getStoreGoodsList();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.returnWrap:
                finish();
                break;
            case R.id.telViewWrap:
                // Does nothing until details have loaded with a phone number.
                if(se!=null && se.getTel()!=null){
                    call(se.getTel());
                }
                break;
        }
    }
    private void getLoadingDialog(){
        loadingDialog= (Dialog) Util.getMask(this,R.layout.layout_loading).get(1);
    }
    private void getStoreDetails(){
        ArrayList<Object> data=new ArrayList<>();
        data.add(testStoreId);
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"testStoreId"},data,"tsF/getTestingStoreById",new TestStoreEntity(),1,this);
    }
    private void getStoreGoodsList(){
        ArrayList<Object> data=new ArrayList<>();
        data.add(testStoreId);
        // Page number and size go in as Integers, and "1" is sent as flagHidden.
        data.add(pageNumber);
        data.add(pageSize);
        data.add("1");
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"testStoreId","pageNumber","pageSize","flagHidden"},data,"tsF/getFoodByTestStoreId",new StoreGoodsVo(),2,StoreActivity.this);
    }
    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if(code==1){
            Message msg=new Message();
            if(obj!=null){
                se= (TestStoreEntity) obj;
                if(se!=null){
                    msg.what=1;
                }else{
                    msg.what=404;
                }
            }else {
                msg.what=404;
            }
            storeDetailsHandler.sendMessage(msg);
        }else if(code==2){
            Message msg=new Message();
            if(obj!=null){
                sgvo= (StoreGoodsVo) obj;
                if(sgvo!=null && sgvo.getList()!=null && sgvo.getList().size()>0){
                    msg.what=1;
                }else if(sgvo!=null && sgvo.getSuccess()!=null && sgvo.getSuccess().equals("valueNull")){
                    msg.what=2;
                }else if(sgvo!=null && sgvo.getList()!=null && sgvo.getList().size()==0){
                    msg.what=3;
                }else {
                    msg.what=404;
                }
            }else{
                msg.what=404;
            }
            storeGoodsHandler.sendMessage(msg);
        }
    }
private Handler storeDetailsHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        // Guards against replies that arrive after onDestroy has nulled the views.
        if (isDestroyed()) return;
        super.handleMessage(msg);
        if(msg.what==1){
            initStoreData();
        }else{
            Toast.makeText(StoreActivity.this,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }
};
    private void initStoreData(){
        // The "" prefix makes setText receive a String even when the name is null.
        storeNameView.setText(""+se.getTestStoreName());
        addressView.setText("地址："+se.getAddress());
        telView.setText("预定电话："+se.getTel());
        if(se.getPicUrl()!=null){
            ImageLoader.getInstance().displayImage(getString(R.string.baseUrl)+se.getPicUrl(), storeLogoView);
        }
        // If either opening time is missing, a full-day range is shown instead.
        if(se.getYyTimeStart()!=null && se.getYyTimeEnd()!=null){
            openTimeView.setText("营业时间："+ se.getYyTimeStart()+"-"+ se.getYyTimeEnd());
        }else{
            openTimeView.setText("营业时间：00:00-24:00");
        }
    }
private Handler storeGoodsHandler=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        if (isDestroyed()) return;
        super.handleMessage(msg);
        // Dismissed on every goods reply, including later pages, whatever the result.
        loadingDialog.dismiss();
        if(msg.what==1){
            initGoodsData();
        }else if(msg.what==2){
            goodsList.setVisibility(View.GONE);
            noHadWrap.setVisibility(View.VISIBLE);
            Toast.makeText(StoreActivity.this,"参数不正确",Toast.LENGTH_SHORT).show();
        }else if(msg.what==3){
            if(list==null || list.size()==0){
                goodsList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
            }
        }else if(msg.what==404){
            // With the page number rolled back, the next pull-up asks for the same page again.
            if(pageNumber>1) pageNumber--; //这一页没拿到，下次还要这一页
            if(list==null || list.size()==0){
                goodsList.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
            }
            Toast.makeText(StoreActivity.this,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
        }
        // Runs for every message code, so the pull-up indicator always stops.
        scrollFaView.onPullUpRefreshComplete();
    }
};
    /**
     * Appends the latest page to list and rebuilds row maps, adding to the adapter only the rows
     * past its current size. For example, 10 existing rows plus a page of 10 append rows 10 to 19.
     * Pull-up is decided only when the adapter is first built: a first page of 7 with pageSize 10
     * disables it, while a full page of 10 keeps it.
     */
    private void initGoodsData(){
        if(list==null){
            list=new ArrayList<>();
        }
        list.addAll(sgvo.getList());
        ArrayList<HashMap<String,Object>> data=new ArrayList<>();
        for(int x=0;x<list.size();x++){
            HashMap<String,Object> hs=new HashMap<>();
            hs.put("goodsImgView",""+list.get(x).getFoodPic());
            hs.put("goodsNameView",""+list.get(x).getFoodName());
            hs.put("priceView","￥"+list.get(x).getFoodPrice()+"/"+list.get(x).getFoodUnit());
            data.add(hs);
            if(sga!=null && x>=sga.list.size()){
                sga.list.add(hs);
            }
        }
        if(sga==null){
            sga=new StoreGoodsListApater(this,data);
            goodsList.setAdapter(sga);
            if(list.size()>=pageSize){
                scrollFaView.setPullLoadEnabled(true);
            }else {
                scrollFaView.setPullLoadEnabled(false);
            }
        }else{
            sga.notifyDataSetChanged();
        }
        goodsList.setOnItemClickListener(new GoodsItemClick());
    }
    /**
     * Changes the tapped entity in list itself, setting its address from the store details or "暂无"
     * if details have not loaded. It then passes the entity as the "testGoods" extra.
     */
    class GoodsItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent().setClass(StoreActivity.this,StoreGoodsDetailsActivity.class);
            if(se!=null && se.getAddress()!=null){
                list.get(position).setAddress(""+se.getAddress());
            }else{
                list.get(position).setAddress("暂无");
            }
            intent.putExtra("testGoods",(Serializable) list.get(position));
            startActivity(intent);
        }
    }
    class OnreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // sgvo is the most recent page reply. If there is none yet or it is the last page, a
            // toast is shown and pull-up is turned off for the rest of this screen's life.
            if(sgvo!=null && !sgvo.isLastPage()) {
                pageNumber++;
                getStoreGoodsList();
            }else{
                Toast.makeText(StoreActivity.this,"没有更多商品啦",Toast.LENGTH_LONG).show();
                scrollFaView.onPullDownRefreshComplete();
                scrollFaView.onPullUpRefreshComplete();
                scrollFaView.setPullLoadEnabled(false);
            }
        }
    }
    // Polls the scroll position to tint the header once the page is scrolled down
    private void isStartTime(){
        // The runnable reposts itself before anything else, so it runs every 100 ms until
        // onDestroy removes it. getScrollY is in pixels, so the header turns solid once the
        // content is scrolled 200 px or more.
        mRunnable=new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(mRunnable,100);
                if(scrollView.getScrollY()>=200){
                    headerWrap.setBackgroundResource(R.color.mainColor);
                }else{
                    headerWrap.setBackgroundResource(R.color.transparentColor);
                }
            }
        };
        mHandler.post(mRunnable);
    }
    private void call(String phone){
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must come before the fields are nulled, because the runnable reposts itself and
        // reads scrollView and headerWrap.
        mHandler.removeCallbacks(mRunnable);
        returnWrap=null;
        goodsList=null;
        scrollFaView=null;
        scrollView=null;
        intent=null;
        testStoreId=null;
        se=null;
        storeNameView=null;
        addressView=null;
        telView=null;
        telViewWrap=null;
        storeLogoView=null;
        sgvo=null;
        list=null;
        sga=null;
        loadingDialog=null;
        headerWrap=null;
        noHadWrap=null;
        mRunnable=null;
        mHandler=null;
    }
}
