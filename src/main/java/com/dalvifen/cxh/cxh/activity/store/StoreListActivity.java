/*
 * Shows a paged list of stores fetched from a server, with pull-down to reload from the first page
 * and pull-up to fetch the next one. loadData sends a request for the current pageNumber with
 * request code 1. resultOnActivity turns the response into a message code and sends it to
 * storeListHandler, which does the view work in handleMessage. The fields pageNumber, svo, list
 * and sa are shared by the request, the response handling, the refresh listener and the item click
 * listener.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.StoresListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.StoresVo;
import com.dalvifen.cxh.cxh.entity.TestStoreEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 周边体验店列表
 */
public class StoreListActivity extends BaseActivity {
    //返回
    private LinearLayout returnWrap;
    //上拉下拉刷新控件
    private PullToRefreshListView storesListFa;
    //店铺列表
    private ListView storesList;
    //加载中区域
    private RelativeLayout loadingWrap;

    //第几页
    private int pageNumber = 1;
    //每页多少条
    private int pageSize = 10;

    //与服务端交换的数据对象
    private StoresVo svo;
    //数据
    private ArrayList<TestStoreEntity> list;

    //适配器
    private StoresListApater sa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeslist);
        initView();
        // pageNumber starts at 1, so the first request asks for page 1 with 10 rows.
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        //列表，添加拉升下拉的监听事件
        storesListFa = (PullToRefreshListView) findViewById(R.id.storesListFa);
        storesListFa.setPullRefreshEnabled(true);
        storesListFa.setPullLoadEnabled(true);
        // Pull-down resets paging to page 1 and pull-up advances it, both through the one listener
        // class.
        storesListFa.setOnRefreshListener(new onreFreshAndUpload());
        storesList = storesListFa.getRefreshableView();
        storesList.setDividerHeight(0);
        storesList.setVerticalScrollBarEnabled(false);

        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
    }

    @Override
    public void loadData() {
        super.loadData();
        getAllStore();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //返回
            case R.id.returnWrap:
                finish();
                break;
            default:
                break;
        }
    }

    Handler storeListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls the view fields used below, so a message arriving after destruction
            // is dropped.
            if (isDestroyed()) return;
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                //数据获得成功执行的操作
                initStoreData();
            } else if (msg.what == 2) {
                Toast.makeText(StoreListActivity.this, "参数为空", Toast.LENGTH_SHORT).show();
                storesListFa.setVisibility(View.GONE);
            } else if (msg.what == 3) {
                if (list == null || list.size() == 0) storesListFa.setVisibility(View.GONE);
            } else if (msg.what == 404) {
                // loadingMore increments pageNumber before sending the request, so if a request
                // for page 3 fails this drops it back to 2 and the next pull-up asks for 3 again.
                if (pageNumber > 1) pageNumber--; //这一页没拿到，下次还要这一页
                if (list == null || list.size() == 0) storesListFa.setVisibility(View.GONE);
                Toast.makeText(StoreListActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            // Both directions are completed for every code, so whichever gesture started the
            // request stops its animation.
            storesListFa.onPullDownRefreshComplete();
            storesListFa.onPullUpRefreshComplete();
        }
    };

    /**
     * 初始化商家页面数据
     */
    private void initStoreData() {
        //将数据添加至集合中
        if (list == null) {
            list = new ArrayList<>();
        }
        // svo holds only the latest page, while list accumulates every page loaded since the last
        // pull-down.
        list.addAll(svo.getList());
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        for (int x = 0; x < list.size(); x++) {
            HashMap<String, Object> hs = new HashMap<>();
            hs.put("storeItemImgView", list.get(x).getPicUrl() + "");
            hs.put("storeNameView", list.get(x).getTestStoreName() + "");
            hs.put("addressView", "地址：" + list.get(x).getAddress());
            data.add(hs);
            // When an adapter already exists, only rows past its current size are added, so with
            // 10 rows shown and 20 in list, rows 10 to 19 are appended and row positions keep
            // matching list indexes.
            if (sa != null && x >= sa.list.size()) {
                sa.list.add(hs);
            }
        }
        if (sa == null) {
            // An adapter is created on the first load, and again after a pull-down has cleared sa.
            sa = new StoresListApater(this, data);
            storesList.setAdapter(sa);
        } else {
            sa.notifyDataSetChanged();
        }
        // The click listener reads list by row position, which relies on the adapter rows
        // following the same order as list.
        storesList.setOnItemClickListener(new StoreItemClick());
    }

    /**
     * 获取所有店铺
     */
    private void getAllStore() {
        ArrayList<Object> data = new ArrayList<>();
        data.add(pageNumber + "");
        data.add(pageSize + "");
        //请求服务器，获取列表
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"pageNumber", "pageSize"}, data, "tsF/getAllTestingStore", new StoresVo(), 1, this);
    }

    //监听列表上拉刷新下拉刷新
    class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
        //下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNumber = 1;
            // With svo null, loadingMore refuses to load more pages until a fresh page 1 response
            // arrives.
            svo = null;
            if (sa != null) {
                sa = null;
                storesList.setAdapter(null); //旧行随列表一起清掉
            }
            if (list != null && list.size() != 0) {
                list.clear();
            }
            loadData();
        }

        //上拉加载更多
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadingMore();
        }
    }

    private void loadingMore() {
        // The next page is requested only after a response that is not the last page; otherwise no
        // request is sent and the handler never runs, so both animations are stopped here.
        if (svo != null && !svo.isLastPage()) {
            pageNumber++;
            loadData();
        } else {
            Toast.makeText(this, "已经木有更多的体验店了", Toast.LENGTH_LONG).show();
            storesListFa.onPullDownRefreshComplete();
            storesListFa.onPullUpRefreshComplete();
        }
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                svo = (StoresVo) obj;
                // The checks run in order: a non-empty list gives 1 even if success is
                // "valueNull", and an empty list gives 3, which keeps any rows already shown;
                // anything else, such as a null list, gives 404.
                if (svo != null && svo.getList() != null && svo.getList().size() > 0) {
                    msg.what = 1;
                } else if (svo != null && svo.getSuccess() != null && svo.getSuccess().equals("valueNull")) {
                    //错误码--参数为空
                    msg.what = 2;
                } else if (svo != null && (svo.getList() != null && svo.getList().size() == 0)) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                //连接服务器失败
                msg.what = 404;
            }
            storeListHandler.sendMessage(msg);
        }
    }

    //监听列表点击事件
    class StoreItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent().setClass(StoreListActivity.this, StoreActivity.class);
            // Because the adapter rows follow list order, position indexes list directly.
            intent.putExtra("testStoreId", list.get(position).getTestStoreId() + "");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler's destroyed check keeps later messages from touching these nulled fields.
        returnWrap = null;
        storesListFa = null;
        storesList = null;
        loadingWrap = null;
        svo = null;
        list = null;
        sa = null;
    }
}
