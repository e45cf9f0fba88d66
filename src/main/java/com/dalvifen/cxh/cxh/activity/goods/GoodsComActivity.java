/*
 * Lists the comments on one product, fifteen per page, and loads the next page on pull-up. The
 * product id comes from the "goodsbasicInfoId" extra. loadData requests page pageNumber with
 * request code 1, and resultOnActivity stores the reply in gcvo and posts a code to gcHandler. On
 * success the handler shows the total row count and calls initCom, which appends the new page to
 * list and grows the adapter. pageNumber, list, gcvo and the adapter ga are shared paging state:
 * loadingMore advances the page, a failed load steps it back, and a pull-down resets all four.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.GoodsComApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.GoodsCommentEntity;
import com.dalvifen.cxh.cxh.entity.GoodsCommentVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsComActivity extends BaseActivity {

	private LinearLayout returnWrap;
	private TextView allRowWrap;
	private RelativeLayout loadingWrap;
	private PullToRefreshListView comListFa;
	private ListView comListView;
	private Intent intent;
	private String goodsbasicInfoId;
	private GoodsCommentVo gcvo;
	private GoodsComApater ga;
	/**
	 * This is the 1-based page last requested. It is raised before a next-page load and lowered
	 * again when that load fails.
	 */
	private int pageNumber = 1;
	private int pageSize = 15;
	/**
	 * This holds every comment loaded so far, page after page, and initCom appends each new page
	 * to it.
	 */
	private ArrayList<GoodsCommentEntity> list;

	Handler gcHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (isDestroyed()) return;
			// The loading overlay is hidden on every outcome, and the pull-up indicator is
			// completed at the end so the list can take the next pull.
			loadingWrap.setVisibility(View.GONE);
			if (msg.what == 1) {
				allRowWrap.setText(gcvo.getTotalRow() + "条");
				initCom();
			} else if (msg.what == 2) {
				Toast.makeText(GoodsComActivity.this, "服务器返回数据异常",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				Toast.makeText(GoodsComActivity.this, "服务器返回数据异常",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 404) {
				if (pageNumber > 1) pageNumber--;// 下一页没取到，页码退回
				Toast.makeText(GoodsComActivity.this,
						getResources().getString(R.string.noNet),
						Toast.LENGTH_LONG).show();
			}
			comListFa.onPullUpRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comlist);
		initView();
		loadData();
	}

	@Override
	public void initView() {
		super.initView();
		returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
		returnWrap.setOnClickListener(this);
		allRowWrap = (TextView) findViewById(R.id.allRowWrap);
		loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
		comListFa = (PullToRefreshListView) findViewById(R.id.comListFa);
		comListFa.setOnRefreshListener(new onreFreshAndUpload());
		// Only pull-up paging starts enabled; initCom switches it off once a page comes back
		// short.
		comListFa.setPullRefreshEnabled(false);
		comListFa.setPullLoadEnabled(true);
		comListView = comListFa.getRefreshableView();
		comListView.setDividerHeight(0);
		comListView.setVerticalScrollBarEnabled(true);
		intent = getIntent();
		if (intent != null && intent.hasExtra("goodsbasicInfoId")
				&& intent.getStringExtra("goodsbasicInfoId") != null) {
			goodsbasicInfoId = intent.getStringExtra("goodsbasicInfoId");
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// A missing id, an empty one or the literal text "null" skips the request and hides both
		// the list and the loading view.
		if (goodsbasicInfoId != null && !goodsbasicInfoId.equals("")
				&& !goodsbasicInfoId.equals("null")) {
			queryGoodsFromService();
		} else {
			loadingWrap.setVisibility(View.GONE);
			comListFa.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.returnWrap:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 从服务器获取商品评论列表
	 */
	private void queryGoodsFromService() {
		ArrayList<Object> args = new ArrayList<Object>();
		args.add("" + goodsbasicInfoId);
		args.add("" + pageNumber);
		args.add("" + pageSize);
		// Request code 1 routes the reply to resultOnActivity, where it is cast to GoodsCommentVo.
		OkHttpUtil.activityObjHttpServiceGet(new String[] { "goodsbasicInfoId",
				"pageNumber", "pageSize" }, args, "pl/queryGoodsComment",
				new GoodsCommentVo(), 1, this);
	}

	@Override
	public void resultOnActivity(Object obj, int where) {
		super.resultOnActivity(obj, where);
		if (where == 1) {
			Message message = new Message();
			if (obj != null) {
				gcvo = (GoodsCommentVo) obj;
				// A reply with rows gives 1, and an empty list gives 2, which only shows a toast.
				// A null result or a null list gives 404, which also steps pageNumber back in the
				// handler.
				if (gcvo != null && gcvo.getList() != null
						&& gcvo.getList().size() > 0) {
					message.what = 1;
				} else if (gcvo != null && gcvo.getList() != null
						&& gcvo.getList().size() == 0) {
					message.what = 2;
				} else {
					message.what = 404;
				}
			} else {
				message.what = 404;
			}
			gcHandler.sendMessage(message);
		}
	}

	/**
	 * 将服务器获取到的数据填充到UI界面
	 */
	private void initCom() {
		if (list == null) {
			list = new ArrayList<GoodsCommentEntity>();
		}
		list.addAll(gcvo.getList());
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < list.size(); x++) {
			HashMap<String, Object> hs = new HashMap<String, Object>();
			hs.put("nickName", "" + list.get(x).getNickName());
			hs.put("starNum", "" + list.get(x).getGoodsCommentFraction());
			hs.put("comConWrap", "" + list.get(x).getGoodsCommentContent());
			hs.put("timeWrap", "" + list.get(x).getGoodsCommentTime());
			data.add(hs);
			// Once the adapter exists it keeps its own row list, and rows at indexes past its
			// current size are the new page. With 15 rows shown and 30 in list, x from 15 to 29
			// are appended.
			if (ga != null && x >= ga.list.size()) {
				ga.list.add(hs);
			}
		}
		// The first page, or the first page after a pull-down cleared ga, builds a new adapter
		// from data.
		if (ga == null) {
			ga = new GoodsComApater(this, data);
			comListView.setAdapter(ga);
		} else {
			ga.notifyDataSetChanged();
		}

		// all pages loaded so far were full, so more may follow
		if (list.size() == pageNumber * pageSize) {
			// With pageSize 15 on page 2, 30 rows keep pull-up on, while 27 rows mean the last
			// page was short and turn it off.
			comListFa.setPullLoadEnabled(true);
		} else {
			comListFa.setPullLoadEnabled(false);
		}
	}

	/**
	 * 加载更多
	 */
	private void loadingMore() {
		// isLastPage from the latest reply decides this. With no reply yet, gcvo is null and no
		// further page is requested.
		if (gcvo != null && !gcvo.isLastPage()) {
			pageNumber = pageNumber + 1;
			// loadData repeats the request with the raised pageNumber.
			loadData();
		} else {
			Toast.makeText(this, "已经木有更多的评论了", Toast.LENGTH_LONG).show();
			comListFa.onPullDownRefreshComplete();
			comListFa.onPullUpRefreshComplete();
		}
	}

	class onreFreshAndUpload implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		// 下拉刷新
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 and dropping gcvo, ga and the rows makes the next initCom
			// rebuild the list and its adapter from scratch.
			pageNumber = 1;
			gcvo = null;
			if (ga != null) {
				ga = null;
			}
			if (list != null && list.size() != 0) {
				list.clear();
			}
			loadData();
		}

		// 上拉加载
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadingMore();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Views are cleared here, and the isDestroyed check in gcHandler keeps a late reply from
		// using them.
		returnWrap = null;
		allRowWrap = null;
		loadingWrap = null;
		comListFa = null;
		comListView = null;
		intent = null;
		goodsbasicInfoId = null;
		gcvo = null;
	}
}
