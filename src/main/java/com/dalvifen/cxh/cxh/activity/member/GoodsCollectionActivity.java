/*
 * Shows the signed-in member's collected goods as a paged, pull-to-refresh list, and lets the user
 * remove entries or open a goods detail page. Requests go out through OkHttpUtil with a request
 * code: 1 for the page query and 2 for removal. resultOnActivity turns each reply into a Message
 * code and posts it to queryHandler or deleteHandler, which then update the views. Pages of 10
 * build up in list, and each row is turned into a map for GoodsListApater; list and the adapter's
 * row list are kept index-aligned, so a removal at item hits the same goods in both. Scrolling to
 * the bottom loads the next page unless isLoading is set, and pulling down resets paging to page
 * 1.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartActivity;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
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

/**
 * 商品收藏
 */
public class GoodsCollectionActivity extends BaseActivity {
    // 返回键
    private LinearLayout returnWrap;
    // 商品列表
    private PullToRefreshListView goodsListFa;
    /**
     * Inner ListView of goodsListFa; footers are added to and removed from it directly, and its
     * scroll listener drives paging.
     */
    private ListView goodsList;
    // 去购物车的图标
    private ImageView toCartImg;
    // 收藏为空
    private RelativeLayout noHadWrap;
    // 加载中。。。
    private RelativeLayout loadingWrap;
    /**
     * Loading mask created by getMask before a delete request; deleteHandler dismisses it, so it
     * must be set before any delete reply arrives.
     */
    private Dialog dialog;
    // 收藏商品查询结果
    private GoodsVo gvo;
    // 商品列表对象
    private ArrayList<GoodsEntity> list;
    /**
     * Created on the first non-empty page and set back to null by pull-down refresh, so the next
     * page 1 builds and attaches a fresh adapter.
     */
    private GoodsListApater ga;
    // 删除对象
    private ResultVo rvo;
    /**
     * Cart count badge, refreshed from Contains.cartNum in onResume.
     */
    private TextView cartGoodsNumWrap;
    // 查询商品列表的页数
    private int pageNumber = 1;
    // 每次查询的商品条数
    private int pageSize = 10;
    /**
     * True while a page request is in flight, and also left true once the last page is reached, so
     * the scroll listener stops calling loadingMore; cleared by queryHandler and by pull-down
     * refresh.
     */
    private boolean isLoading = false;
    /**
     * The footer currently attached; queryHandler removes the previous one before inflating and
     * adding a new one, so one footer is left after each reply.
     */
    private View footerView;
    // 删除商品的下标
    private int item;

    /**
     * Views are bound in initView before loadData, because the reply handlers touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_collection);
        initView();
        loadData();
    }

    @Override
    public void initView() {
        super.initView();
        returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
        returnWrap.setOnClickListener(this);

        goodsListFa = (PullToRefreshListView) findViewById(R.id.goodsListFa);
        goodsListFa.setPullRefreshEnabled(true);
        goodsListFa.setPullLoadEnabled(false);
        goodsListFa.setOnRefreshListener(new onreFreshAndUpload());
        goodsList = goodsListFa.getRefreshableView();
        goodsList.setDividerHeight(0);

        toCartImg = (ImageView) findViewById(R.id.toCartImg);

        noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);

        loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);

        toCartImg.setOnClickListener(this);

        cartGoodsNumWrap = (TextView) findViewById(R.id.cartGoodsNumWrap);
        goodsList.setOnScrollListener(new ScrollOnBt());
    }

    /**
     * Re-reads Contains.cartNum on every resume, so the badge follows changes made elsewhere, such
     * as in the cart screen; a count of zero or below hides it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Contains.cartNum > 0) {
            cartGoodsNumWrap.setText("" + Contains.cartNum);
            cartGoodsNumWrap.setVisibility(View.VISIBLE);
        } else {
            cartGoodsNumWrap.setVisibility(View.GONE);
        }
    }

    /**
     * With no member signed in, no request is sent and neither handler runs.
     */
    @Override
    public void loadData() {
        super.loadData();
        if (Contains.member != null) {
            queryCollGoodsToService();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.returnWrap:
            finish();
            break;
        case R.id.toCartImg:
            Intent intent = new Intent().setClass(GoodsCollectionActivity.this, CartActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    /**
     * Handles every page-query reply with the codes set in resultOnActivity: 1 for rows, 2 for an
     * empty page, 404 for a null reply or null list.
     */
    Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onDestroy nulls the views, so a reply that arrives afterwards must not reach them.
            if (isDestroyed()) return;
            loadingWrap.setVisibility(View.GONE);
            if (msg.what == 1) {
                noHadWrap.setVisibility(View.GONE);
                goodsListFa.setVisibility(View.VISIBLE);
                insertGoodsListInUi();
            } else if (msg.what == 2) {
                if (list == null || list.size() == 0) {// 下一页为空时保留已有的收藏
                    goodsListFa.setVisibility(View.GONE);
                    noHadWrap.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 404) {
                if (pageNumber > 1) pageNumber--;// 下一页没取到，页码退回
                if (list == null || list.size() == 0) {
                    goodsListFa.setVisibility(View.GONE);
                    noHadWrap.setVisibility(View.VISIBLE);
                }
                Toast.makeText(GoodsCollectionActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
            // Both refresh indicators are closed whatever the reply was, and isLoading is cleared
            // so scrolling can ask for the next page.
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            isLoading = false;
            // A size equal to pageSize*pageNumber means every page so far came back full (e.g.
            // page 2 with 20 rows), so more may exist and the load-more footer is shown; 17 rows
            // on page 2 falls to the next branch and gets the end footer, since it has at least 5
            // rows.
            if (list != null && list.size() == pageSize * pageNumber) {
                if (goodsList.getFooterViewsCount() != 0 && footerView != null) {
                    goodsList.removeFooterView(footerView);
                }
                footerView = LayoutInflater.from(GoodsCollectionActivity.this).inflate(R.layout.pull_to_load_footer, null);
                goodsList.addFooterView(footerView, null, false);
            } else if (list != null && list.size() >= 5) {
                {
                    if (goodsList.getFooterViewsCount() != 0 && footerView != null) {
                        goodsList.removeFooterView(footerView);
                    }
                    footerView = LayoutInflater.from(GoodsCollectionActivity.this).inflate(R.layout.footer_lips,
                            null);
                    goodsList.addFooterView(footerView, null, false);
                }
            }
        }
    };

    /**
     * 商品收藏的列表
     */
    private void queryCollGoodsToService() {
        // Set before sending so the scroll listener cannot fire a second request; the values go in
        // the same order as the key names, and code 1 selects the query branch of
        // resultOnActivity.
        isLoading = true;
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + Contains.member.getMemberId());
        data.add("" + pageNumber);
        data.add("" + pageSize);
        OkHttpUtil.activityObjHttpServiceGet(new String[] { "memberId", "pageNumber", "pageSize" }, data,
                "collection/queryMemberCollection", new GoodsVo(), 1, this);
    }

    /**
     * 删除商品的收藏
     */
    public void deleteCollGoodsFromService() {
        // The mask goes up first; item was set by DeleteCollGoodPopuwindow, and code 2 selects the
        // delete branch of resultOnActivity.
        getMask();
        ArrayList<Object> data = new ArrayList<Object>();
        data.add("" + list.get(item).getCollectionId());
        OkHttpUtil.activityObjHttpService(new String[] { "collectionId" }, data,
                "collection/removeMemberCollection", new ResultVo(), 2, this);
    }

    /**
     * 返回值进行处理
     */
    @Override
    public void resultOnActivity(Object obj, int code) {
        // Maps each reply to a handler code. For the query (1): a non-empty list gives 1, an empty
        // list 2, and a null list or null reply 404. For removal (2): "success" gives 1, "String"
        // gives 2, and anything else or null gives 404.
        super.resultOnActivity(obj, code);
        if (code == 1) {
            Message msg = new Message();
            if (obj != null) {
                gvo = (GoodsVo) obj;
                if (gvo != null && gvo.getList() != null && (gvo.getList().size() > 0)) {
                    msg.what = 1;
                } else if (gvo != null && gvo.getList() != null && gvo.getList().size() == 0) {
                    msg.what = 2;
                } else if (gvo != null && gvo.getList() == null) {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            queryHandler.sendMessage(msg);
        } else if (code == 2) {
            Message msg = new Message();
            if (obj != null) {
                rvo = (ResultVo) obj;
                if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
                    msg.what = 1;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("String")) {
                    msg.what = 2;
                } else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("String")) {
                    msg.what = 3;
                } else {
                    msg.what = 404;
                }
            } else {
                msg.what = 404;
            }
            deleteHandler.sendMessage(msg);
        }
    }

    /**
     * Appends the latest page to list, then builds row maps for every row from index 0. An
     * existing adapter only receives rows past its current size: with 10 shown and 20 now in list,
     * rows 10 to 19 are appended.
     */
    private void insertGoodsListInUi() {
        if (list == null) {
            list = new ArrayList<GoodsEntity>();
        }
        list.addAll(gvo.getList());
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int x = 0; x < list.size(); x++) {
            HashMap<String, Object> hs = new HashMap<String, Object>();
            hs.put("goodsImg", "" + list.get(x).getGoodPic());
            hs.put("goodsName", "" + list.get(x).getGoodInfoName());
            hs.put("goodsPrice", "￥" + list.get(x).getGoodsPrice());
            hs.put("specifications", "/" + list.get(x).getGoodUnit());
            hs.put("salesVolumeWrap", "销量：" + list.get(x).getSalesCount());
            hs.put("praiseRate", list.get(x).getPraiseRate() + "%好评率");
            hs.put("deleteImg", "0");
            // Postage flag 1 means free shipping. Flag 2 shows a threshold, and a null threshold
            // is shown as 0. Any other value leaves the key out of the map.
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
                if (x >= ga.list.size()) {
                    ga.list.add(hs);
                }
            }
        }
        if (ga == null) {
            ga = new GoodsListApater(GoodsCollectionActivity.this, data);
            goodsList.setAdapter(ga);
        } else {
            ga.notifyDataSetChanged();
        }
        // Adds the load-more footer only when none exists and the rows fill every requested page.
        if (!(list.size() < pageNumber * pageSize)) {
            if (footerView == null) {
                footerView = LayoutInflater.from(GoodsCollectionActivity.this).inflate(R.layout.pull_to_load_footer,
                        null);
                goodsList.addFooterView(footerView, null, false);
            }
        }
        // Set on each call, so a newly created adapter after a refresh also opens details.
        goodsList.setOnItemClickListener(new GoodsListItemClick());
    }

    /**
     * Element 1 of the Util.getMask result is the dialog; it is kept so deleteHandler can dismiss
     * it.
     */
    public void getMask() {
        dialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
    }

    /**
     * Uses the gvo of the latest reply. If it is not the last page, the next page is requested and
     * appended by queryHandler. Otherwise the indicators are closed and isLoading stays true,
     * which blocks further scroll loads until a pull-down refresh.
     */
    private void loadingMore() {
        if (!gvo.isLastPage()) {
            pageNumber++;
            loadData();
        } else {
            goodsListFa.onPullDownRefreshComplete();
            goodsListFa.onPullUpRefreshComplete();
            isLoading = true;
        }

    }

    /**
     * 收藏商品的popu弹窗
     */
    public void DeleteCollGoodPopuwindow(int items) {
        // Stores the row index used by both the delete request and updateData; in the Util result,
        // element 0 is the content view and element 1 is the window. Cancel only dismisses it.
        item = items;
        final ArrayList<Object> views = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
        View popView = (View) views.get(0);
        final PopupWindow popupWindow = (PopupWindow) views.get(1);
        TextView lipTextWrap = (TextView) popView.findViewById(R.id.lipTextWrap);
        TextView noWrap = (TextView) popView.findViewById(R.id.noWrap);
        noWrap.setText("放过它");
        TextView yesWrap = (TextView) popView.findViewById(R.id.yesWrap);
        yesWrap.setText("狠心删除");
        lipTextWrap.setText("你确定要将该商品从收藏商品的大家庭中删除么？");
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
                deleteCollGoodsFromService();
            }
        });
    }

    /**
     * Dismisses the mask from getMask. On code 1 it removes the row locally; the other codes show
     * a toast and leave the list unchanged.
     */
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) return;
            dialog.dismiss();
            if (msg.what == 1) {
                updateData();
            } else if (msg.what == 2) {
                Toast.makeText(GoodsCollectionActivity.this, "删除失败，你可以等一下再删掉", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(GoodsCollectionActivity.this, "参数传递不正确，程序员哥哥老乱来", Toast.LENGTH_LONG).show();
            } else if (msg.what == 404) {
                Toast.makeText(GoodsCollectionActivity.this, getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Removes the same index from list and from the adapter rows, so later positions still match.
     * Once both are empty, the empty view replaces the list.
     */
    private void updateData() {
        if (list != null && list.get(item) != null) {
            list.remove(item);
        }
        if (ga != null && ga.list.get(item) != null) {
            ga.list.remove(item);
            ga.notifyDataSetChanged();
        }
        if (list.size() == 0 && ga.list.size() == 0) {
            goodsListFa.setVisibility(View.GONE);
            noHadWrap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the views and data; both handlers check isDestroyed, so late replies do not touch
     * these nulled fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnWrap = null;
        goodsListFa = null;
        goodsList = null;
        toCartImg = null;
        noHadWrap = null;
        loadingWrap = null;
        dialog = null;
        gvo = null;
        list = null;
        ga = null;
        rvo = null;
        cartGoodsNumWrap = null;
        footerView = null;
    }

    /**
     * Starts the next page when the last row sits flush with the list's bottom edge and no load is
     * running.
     */
    class ScrollOnBt implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View firstVisibleItemView = goodsList.getChildAt(0);
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                }
            } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // Reached only when the last item is visible; a bottom equal to the list height
                // means it is fully scrolled into view, not cut off.
                View lastVisibleItemView = goodsList.getChildAt(goodsList.getChildCount() - 1);
                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == goodsList.getHeight()) {
                    if (!isLoading) {
                        loadingMore();
                    }
                }
            }
        }
    }

    /**
     * Pull-down clears page, reply, adapter and rows, so the next reply rebuilds from page 1;
     * pull-up does nothing, since initView disables pull-load.
     */
    class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNumber = 1;
            gvo = null;
            if (ga != null) {
                ga = null;
            }
            if (list != null) {
                if (list.size() != 0) {
                    list.clear();
                }
            }
            isLoading = false;
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    }

    /**
     * 商品列表的点击事件
     */
    class GoodsListItemClick implements AdapterView.OnItemClickListener {

        /**
         * The footer is added with isSelectable false. A clicked row's position indexes list, and
         * its goodsbasicInfoId is passed to the detail screen as a string extra.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent().setClass(GoodsCollectionActivity.this, GoodsDetailsActivity.class);
            intent.putExtra("goodsbasicInfoId", "" + (list.get(position).getGoodsbasicInfoId()));
            startActivity(intent);
        }
    }

}
