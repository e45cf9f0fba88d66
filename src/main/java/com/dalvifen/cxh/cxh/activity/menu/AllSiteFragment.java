/*
 * Shows a paged list of stores fetched from "store/queryStoreList", with pull-down refresh and
 * more pages loaded when the list is scrolled to its bottom. getAllStore sends the current
 * pageNumber and pageSize with request code 1. resultOnActivity turns a code-1 reply into a
 * message code and posts it to storeListHandler, which appends rows through initStoreData and
 * swaps the list footer. pageNumber, isLoading, svo and list are shared by the scroll listener,
 * the refresh listener and the handler. Tapping the search box opens SearchActivity, and
 * goSiteIndexFc opens the goods list of the store at a row position.
 */
package com.dalvifen.cxh.cxh.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.goods.SearchActivity;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;
import com.dalvifen.cxh.cxh.apater.AllSiteListApater;
import com.dalvifen.cxh.cxh.base.BaseFragment;
import com.dalvifen.cxh.cxh.entity.SiteListVo;
import com.dalvifen.cxh.cxh.entity.StoreEntity;
import com.dalvifen.cxh.cxh.util.OkHttpFragmentUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AllSiteFragment extends BaseFragment {

    private RelativeLayout loadingWrap;
    private AllSiteListApater sa;
    private PullToRefreshListView siteListFa;
    private ListView siteListView;
    private RelativeLayout noHadWrap;
    private TextView searchInputWrap;
    private SiteListVo svo;
    private View view;
    /**
     * One-based page index: loadingMore raises it, pull-down resets it to 1, and a failed request
     * moves it back one page.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Stops the scroll listener from starting another page request while one is pending. It also
     * stays true once the last page is reached, until the handler or a pull-down resets it.
     */
    private boolean isLoading = false;
    /**
     * Every store loaded so far across all pages, in row order, so goSiteIndexFc can index it by
     * list position.
     */
    private ArrayList<StoreEntity> list;

    /**
     * Built when the fragment is created, so its messages run on that thread. Codes: 1 means rows
     * came back, 2 an empty list, 3 a reply without a list, 404 no reply at all; 2 and 3 fall
     * through to the shared cleanup below.
     */
    Handler storeListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                initStoreData();
            } else if (msg.what == 2) {
            } else if (msg.what == 3) {
            } else if (msg.what == 404) {
                Toast.makeText(view.getContext(), "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                if (pageNumber > 1) pageNumber--;//加载更多失败，下次仍请求这一页
            }

            if ((list == null || list.size() == 0) && msg.what != 404) {//请求失败时不隐藏列表，可下拉重试
                siteListFa.setVisibility(View.GONE);
            }
            siteListFa.onPullDownRefreshComplete();
            siteListFa.onPullUpRefreshComplete();
            isLoading = false;
            // Exactly full pages, for example 20 rows after page 2 of 10, mean more may follow, so
            // the pull-to-load footer is shown. A short page with at least 5 rows gets the end tip
            // footer instead, and fewer than 5 rows get no footer. The old footer is removed first
            // so only one is ever attached.
            if (list != null && list.size() == pageSize * pageNumber) {
                if (siteListView.getFooterViewsCount() != 0 && footerView != null) {
                    siteListView.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(view.getContext()).inflate(R.layout.pull_to_load_footer, null);
                siteListView.addFooterView(footerView);
            } else if (list != null && list.size() >= 5) {
                if (siteListView.getFooterViewsCount() != 0 && footerView != null) {
                    siteListView.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(view.getContext()).inflate(R.layout.footer_lips, null);
                siteListView.addFooterView(footerView);
            }
        }
    };
    /**
     * The footer currently attached to siteListView, kept so it can be removed before the next one
     * is added.
     */
    private View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before loadData, because the reply handler uses the views it looks up.
        view = inflater.inflate(R.layout.layout_all_site, null);
        initView();
        loadData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        loadingWrap = (RelativeLayout) view.findViewById(R.id.loadingWrap);
        siteListFa = (PullToRefreshListView) view.findViewById(R.id.siteListFa);
        siteListFa.setPullRefreshEnabled(true);
        // Pull-up loading stays off; later pages are requested by ScrollOnBt when the bottom is
        // reached.
        siteListFa.setPullLoadEnabled(false);
        siteListFa.setOnRefreshListener(new onreFreshAndUpload());
        siteListView = siteListFa.getRefreshableView();
        siteListView.setDivider(ContextCompat.getDrawable(view.getContext(), R.color.transparentColor));
        siteListView.setDividerHeight(Util.dp2px(view.getContext(), 5));
        siteListView.setCacheColorHint(ContextCompat.getColor(view.getContext(), R.color.transparentColor));
        siteListView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.transparentColor));
        siteListView.setBackgroundResource(R.color.transparentColor);
        siteListView.setPadding(0, Util.dp2px(view.getContext(), 5), 0, 0);
        siteListView.setVerticalScrollBarEnabled(false);
        noHadWrap = (RelativeLayout) view.findViewById(R.id.noHadWrap);
        siteListView.setOnScrollListener(new ScrollOnBt());
        searchInputWrap = (TextView)view.findViewById(R.id.searchInputWrap);
        searchInputWrap.setOnClickListener(this);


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
            case R.id.searchInputWrap:
                Intent intent = new Intent().setClass(view.getContext(), SearchActivity.class);
                intent.putExtra("searchSite", "searchSite");
                startActivity(intent);
                break;
        }
    }

    // 全部店铺数据
    private void getAllStore() {
        ArrayList<Object> data = new ArrayList<Object>();
        // Values go in as strings, in the same order as the parameter names passed with them.
        data.add("" + pageNumber);
        data.add("" + pageSize);
        OkHttpFragmentUtil.activityObjHttpServiceGet(new String[] {"pageNumber", "pageSize"}, data, "store/queryStoreList", new SiteListVo(), 1, this);
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        // Only replies to the store-list request, sent with code 1, are handled here.
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                svo = (SiteListVo) obj;
                if (svo != null && svo.getList() != null && svo.getList().size() > 0) {
                    msg.what = 1;
                } else if (svo != null && svo.getList() != null && svo.getList().size() == 0) {
                    msg.what = 2;
                } else {
                    msg.what = 3;
                }
            } else {
                msg.what = 404;
            }
            // View updates are left to storeListHandler rather than done in this callback.
            storeListHandler.sendMessage(msg);
        }
    }



    private void initStoreData() {
        if (list == null) {
            list = new ArrayList<StoreEntity>();
        }
        // Appends the newest page, then rebuilds row maps for the whole accumulated list.
        list.addAll(svo.getList());
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < list.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("storeNameView", "" + list.get(x).getStoreName());
            hs.put("siteAddressView", "地址：" + list.get(x).getAddress());
            data.add(hs);
            // With an existing adapter, only rows past its current count are appended. For
            // example, if sa.list holds 10 and list now holds 20, indices 10 to 19 are added, so
            // no row is duplicated.
            if (sa != null && x >= sa.list.size()) {
                sa.list.add(hs);
            }
        }

        // After a first load or a pull-down, sa is null and a fresh adapter is built from all
        // rows.
        if (sa == null) {
            sa = new AllSiteListApater(view.getContext(), data, this);
            siteListView.setAdapter(sa);
        } else {
            sa.notifyDataSetChanged();
        }
    }


    class ScrollOnBt implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = siteListView.getChildAt(0);
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                }
            } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                View lastVisibleItemView = siteListView.getChildAt(siteListView.getChildCount() - 1);
                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == siteListView.getHeight() && !isLoading) {
                    loadingMore();
                }
            }
        }
    }

    private void loadingMore() {
        // Without a reply yet, or on the last page, no request is sent. isLoading is set true so
        // scrolling stops calling this method.
        if (svo != null && !svo.isLastPage()) {
            pageNumber++;
            isLoading = true;
            loadData();
        } else {
            siteListFa.onPullDownRefreshComplete();
            siteListFa.onPullUpRefreshComplete();
            isLoading = true;
        }
    }

    // 下拉刷新监听
    class onreFreshAndUpload  implements PullToRefreshBase.OnRefreshListener<ListView>{

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Starts again from page 1 and drops the previous reply so its last-page flag no
            // longer applies.
            pageNumber = 1;
            svo = null;
            if (sa != null) {
                siteListView.setAdapter(null);//旧的行不再显示
                // Clearing sa makes initStoreData create and attach a new adapter for the reloaded
                // rows.
                sa = null;
            }
            if (list != null && list.size() != 0) {
                list.clear();
            }
            isLoading = false;
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    }

    public void goSiteIndexFc (int position) {
        Intent intents = new Intent().setClass(view.getContext(), SiteGoodsListActivity.class);
        // position indexes list, which holds stores in the same order as the adapter rows.
        intents.putExtra("storeId", "" + list.get(position).getStoreId());
        intents.putExtra("storeName", "" + list.get(position).getStoreName());
        startActivity(intents);
    }

}
