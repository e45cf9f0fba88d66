/*
 * Lists pickup sites page by page from the store/queryStoreList service and opens a site's goods
 * list when a row or its go-store button is tapped. onCreate builds the views and requests page 1,
 * and each scroll to the bottom requests the next page. Each reply reaches resultOnActivity, which
 * sorts it into a message for siteHandler, and the handler appends rows on the main thread. The
 * adapter rows in data and the entities in list are appended together, so one position indexes
 * both. svo and isLoading decide when another page may be requested.
 */
package com.dalvifen.cxh.cxh.activity.express;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.store.SiteGoodsListActivity;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.SiteListVo;
import com.dalvifen.cxh.cxh.entity.StoreEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：附近的收货点界面，按服务器顺序列出站点
 */
public class NearbySiteActivity extends BaseActivity {
    private LinearLayout returnWrap;   //返回按钮
    private ListView siteListView;     //站点列表
    private RelativeLayout noHadWrap;  //无站点提示
    /**
     * Latest page reply. It stays null until the first non-null reply arrives, which keeps
     * onScroll from paging early, and its isLastPage stops further requests.
     */
    private SiteListVo svo;
    /**
     * Kept index-aligned with data, so an adapter position can be used directly in goSiteIndexFc.
     */
    private ArrayList<StoreEntity> list = new ArrayList<StoreEntity>();
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter sa;
    /**
     * pageNumber is 1-based and names the page last requested, or the page to retry after a
     * failure.
     */
    private int pageNumber = 1, pageSize = 10;
    /**
     * Set in loadData and cleared by siteHandler after any reply, whether rows, empty or failed,
     * so at most one page request is in flight.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_site);
        initView();
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);
        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
        siteListView = (ListView) findViewById(R.id.siteListView);
        //站点行沿用全部站点的布局，“进入”按钮和整行都进入站点
        sa = new SimpleAdapter(this, data, R.layout.layout_allsite_item,
                new String[]{"storeNameView", "siteAddressView"}, new int[]{R.id.storeNameView, R.id.siteAddressView}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the tag and listener are set again on every bind to keep
                // the position current.
                View v = super.getView(position, convertView, parent);
                View goStoreView = v.findViewById(R.id.goStoreView);
                if (goStoreView != null) {
                    // The position is stored as the tag and read back with toString and parseInt
                    // in the listener, so the go button opens the same site as tapping the row.
                    goStoreView.setTag(position);
                    goStoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goSiteIndexFc(Integer.parseInt(view.getTag().toString()));
                        }
                    });
                }
                return v;
            }
        };
        siteListView.setAdapter(sa);
        siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goSiteIndexFc(position);
            }
        });
        //滑到底部加载下一页
        siteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 rows loaded, first visible row 4 and 6 rows visible, 4 + 6 ==
                // 10, so page 2 is requested. Rows are already appended by the time the list
                // grows, so the same bottom position does not fire twice.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !isLoading
                        && svo != null && !svo.isLastPage()) {
                    pageNumber++;
                    loadData();
                }
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        isLoading = true;
        ArrayList<Object> datas = new ArrayList<Object>();
        datas.add("" + pageNumber);
        datas.add("" + pageSize);
        // The 1 passed here is the only code resultOnActivity acts on.
        OkHttpUtil.activityObjHttpServiceGet(new String[]{"pageNumber", "pageSize"}, datas, "store/queryStoreList", new SiteListVo(), 1, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.returnWrap:
                finish();
                break;
        }
    }

    @Override
    public void resultOnActivity(Object obj, int code) {
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                svo = (SiteListVo) obj;
                if (svo.getList() != null && svo.getList().size() > 0) {
                    msg.what = 1;
                } else {
                    // An empty page still replaces svo, so its isLastPage decides whether
                    // scrolling keeps requesting pages.
                    msg.what = 2;
                }
            } else {
                // A null result is reported as 404, which the handler treats as a network failure.
                msg.what = 404;
            }
            siteHandler.sendMessage(msg);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * delivers messages there and the views and adapter are touched only on that thread.
     */
    private Handler siteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                for (int x = 0; x < svo.getList().size(); x++) {
                    StoreEntity se = svo.getList().get(x);
                    HashMap<String, Object> hs = new HashMap<String, Object>();
                    hs.put("storeNameView", "" + se.getStoreName());
                    hs.put("siteAddressView", "地址：" + se.getAddress());
                    data.add(hs);
                    list.add(se);
                }
                sa.notifyDataSetChanged();
            } else if (msg.what == 404) {
                // Example: if page 3 fails, pageNumber goes back to 2, and the next bottom scroll
                // increments it to 3 again.
                if (pageNumber > 1) pageNumber--; //这一页没拿到，下次还要这一页
                Toast.makeText(NearbySiteActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            // Runs for every message, so an empty or failed first page shows the no-site view in
            // place of the list.
            if (list.size() == 0) {
                siteListView.setVisibility(View.GONE);
                noHadWrap.setVisibility(View.VISIBLE);
            } else {
                siteListView.setVisibility(View.VISIBLE);
                noHadWrap.setVisibility(View.GONE);
            }
            isLoading = false;
        }
    };

    /**
     * 进入站点，同全部站点
     */
    public void goSiteIndexFc(int position) {
        // The site id and name are read from list at the same position the adapter reported.
        Intent intents = new Intent().setClass(this, SiteGoodsListActivity.class);
        intents.putExtra("storeId", "" + list.get(position).getStoreId());
        intents.putExtra("storeName", "" + list.get(position).getStoreName());
        startActivity(intents);
    }
}
