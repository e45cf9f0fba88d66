/*
 * Shows the signed-in member's collected stores as a paged pull-to-refresh list and lets them
 * remove a store from the collection. onCreate builds the views and then asks for page 1. Each
 * network reply comes back through resultOnActivity with a request code (1 for a list page, 2 for
 * removal). It turns the reply into a message code and posts it to one of two handlers, which
 * update the list. The fields pageNumber, svo, list, sa and position hold the paging state and
 * rows shared by the refresh listener, the handlers, the popup and the item click.
 */
package com.dalvifen.cxh.cxh.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.SitesListApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.entity.SiteListVo;
import com.dalvifen.cxh.cxh.entity.StoreEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 站点查询 用户收藏的体验店列表
 */
public class CollSiteListActivity extends BaseActivity {
	private LinearLayout						returnWrap;
	private PullToRefreshListView				storesListFa;
	private ListView							storesList;
	private RelativeLayout						loadingWrap;
	/**
	 * Starts at 1. loadingMore raises it before a fetch, the 404 branch steps it back, and
	 * pull-down sets it to 1 again.
	 */
	private int									pageNumber	= 1;
	private int									pageSize	= 10;
	/**
	 * Holds the last page reply; its isLastPage decides whether pull-up fetches more. Pull-down
	 * sets it to null.
	 */
	private SiteListVo							svo;
	/**
	 * Holds every store loaded so far across pages, in display order. Its indices must match the
	 * adapter's rows, because clicks and removal use one index for both.
	 */
	private ArrayList<StoreEntity>				list;
	private Dialog								dialog;
	private SitesListApater						sa;
	/**
	 * Row chosen in getLipPopu, read later by collecationSiteToService and clearSiteFromData once
	 * the server answers.
	 */
	private int									position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sitelist);
		initView();
		loadData();
	}

	@Override
	public void initView() {
		super.initView();
		returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
		returnWrap.setOnClickListener(this);
		storesListFa = (PullToRefreshListView) findViewById(R.id.storesListFa);
		// Pull-down and pull-up are both enabled: the listener maps pull-down to a reload from
		// page 1 and pull-up to the next page.
		storesListFa.setPullRefreshEnabled(true);
		storesListFa.setPullLoadEnabled(true);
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
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.returnWrap:
				finish();
				break;
			default:
				break;
		}

	};

	/**
	 * Appends the newest page to list, then builds a row map for every entry in the whole list.
	 * The first call creates the adapter from these maps. Later calls add only the new rows to the
	 * existing adapter and then refresh it.
	 */
	private void initStoreData() {
		if (list == null) {
			list = new ArrayList<StoreEntity>();
		}
		list.addAll(svo.getList());
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		int x = 0;
		for (x = 0; x < list.size(); x++) {
			HashMap<String, Object> hs = new HashMap<String, Object>();
			hs.put("storeNameView", "" + list.get(x).getStoreName());
			hs.put("addressView", "地址：" + list.get(x).getProvinceText() + list.get(x).getCityText()
					+ list.get(x).getCountyText() + list.get(x).getAddress());
			data.add(hs);
			// Rows the adapter already holds are skipped. With 10 rows shown and a second page of
			// 10, only indices 10 to 19 are appended.
			if (sa != null && x >= sa.list.size()) {
				sa.list.add(hs);
			}
		}
		if (sa == null) {
			sa = new SitesListApater(this, data);
			storesList.setAdapter(sa);
		} else {
			sa.notifyDataSetChanged();
		}
		storesList.setOnItemClickListener(new StoreItemClick());
	}

	@SuppressWarnings("unchecked")
	private void getAllStore() {
		ArrayList<Object> data = new ArrayList<Object>();
		data.add("" + Contains.member.getMemberId());
		data.add("" + pageNumber);
		data.add("" + pageSize);
		OkHttpUtil.activityObjHttpServiceGet(new String[] { "memberId", "pageNumber", "pageSize" }, data,
				"collection/queryMemberCollectionStore", new SiteListVo(), 1, this);
	}

	@SuppressWarnings("unchecked")
	private void collecationSiteToService() {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			getMask();
		}
		ArrayList<Object> data = new ArrayList<Object>();
		data.add("" + list.get(position).getStoreId());
		if (Contains.member != null && Contains.member.getMemberId() != 0) {
			data.add("" + Contains.member.getMemberId());
		} else {
			data.add("");
		}
		data.add("2");
		OkHttpUtil.activityObjHttpService(new String[] { "storeId", "memberId", "tag" }, data,
				"collection/addStoreCollection", new ResultVo(), 2, this);
	}

	public void getMask() {
		// Util.getMask returns a list; element 1 is taken as the loading dialog.
		dialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private void loadingMore() {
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
				svo = (SiteListVo) obj;
				// 返回数据正确
				if (svo != null && svo.getList() != null && svo.getList().size() > 0) {
					msg.what = 1;
				}// 传参为空
				else if (svo != null && svo.getSuccess() != null && svo.getSuccess().equals("valueNull")) {
					msg.what = 2;
				}//没有收藏的体验店
				else if (svo != null && svo.getList() != null && svo.getList().size() == 0) {
					msg.what = 3;
				} else {
					msg.what = 404;
				}
			} else {
				msg.what = 404;
			}
			storeListHandler.sendMessage(msg);
		} else if (code == 2) {
			Message msg = new Message();
			if (obj != null) {
				ResultVo rvo = (ResultVo) obj;
				// 操作成功
				if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
					msg.what = 1;
				}// 操作失败
				else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
					msg.what = 2;
				}//传参错误
				else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("valueNull")) {
					msg.what = 4;
				}//已经收藏了该店铺，本次操作是取消收藏
				else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("alredyCennel")) {
					msg.what = 5;
				}//已经取消收藏了，本次操作是收藏
				else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("alredyColl")) {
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
	 * 展示是否取消收藏
	 */
	@SuppressWarnings("unchecked")
	public void getLipPopu(int item) {
		// Remembers the row before the popup opens. Only the confirm button sends the request; the
		// other button just closes the popup.
		position = item;
		ArrayList<Object> popu = Util.getPublicPopWindow(getWindow().getDecorView(), R.layout.layout_public_popu);
		View view = (View) popu.get(0);
		final PopupWindow popupWindow = (PopupWindow) popu.get(1);
		TextView lipTextWrap = (TextView) view.findViewById(R.id.lipTextWrap);
		TextView cennel = (TextView) view.findViewById(R.id.noWrap);
		TextView yes = (TextView) view.findViewById(R.id.yesWrap);
		lipTextWrap.setText("你是否要取消收藏站点?");
		// 取消
		cennel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 确定
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				collecationSiteToService();
			}
		});
	}

	/**
	 * Removes the same index from list and from the adapter's rows so the two stay aligned. When
	 * the last store goes, the list view is hidden.
	 */
	private void clearSiteFromData() {
		list.remove(position);
		sa.list.remove(position);
		sa.notifyDataSetChanged();
		if (list.size() == 0) {
			storesListFa.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the loading view and ends both refresh indicators whatever the outcome. The
	 * isDestroyed check comes first because onDestroy sets the views to null.
	 */
	Handler	storeListHandler	= new Handler() {
									public void handleMessage(Message msg) {
										if (isDestroyed()) return;
										super.handleMessage(msg);
										loadingWrap.setVisibility(View.GONE);
										if (msg.what == 1) {
											initStoreData();
										} else if (msg.what == 2) {
											Toast.makeText(CollSiteListActivity.this, "参数为空", Toast.LENGTH_SHORT).show();
											storesListFa.setVisibility(View.GONE);
										} else if (msg.what == 3) {
											// An empty page hides the list only when nothing was
											// loaded before, so an empty later page keeps the
											// earlier rows.
											if (list == null || list.size() == 0) storesListFa.setVisibility(View.GONE);
										} else if (msg.what == 404) {
											// If page 3 fails, pageNumber goes back to 2, so the
											// next pull-up raises it to 3 and asks for that page
											// again.
											if (pageNumber > 1) pageNumber--; // 这一页没拿到，下次还要这一页
											if (list == null || list.size() == 0) storesListFa.setVisibility(View.GONE);
											Toast.makeText(CollSiteListActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
										}
										storesListFa.onPullDownRefreshComplete();
										storesListFa.onPullUpRefreshComplete();
									}
								};
	/**
	 * Dismisses the dialog first. A success and an "already cancelled" reply both remove the row
	 * locally, so the list matches the server.
	 */
	Handler	collSiteHandler		= new Handler() {
									public void handleMessage(Message msg) {
										if (isDestroyed()) return;
										super.handleMessage(msg);
										dialog.dismiss();
										if (msg.what == 1) {
											clearSiteFromData();
										} else if (msg.what == 2) {
											Toast.makeText(CollSiteListActivity.this, "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
										} else if (msg.what == 4) {
											Toast.makeText(CollSiteListActivity.this, "传参错误，请稍后再试", Toast.LENGTH_LONG).show();
										} else if (msg.what == 5) {
											Toast.makeText(CollSiteListActivity.this, "你已经取消收藏了该站点", Toast.LENGTH_LONG).show();
											clearSiteFromData();
										} else if (msg.what == 6) {
											Toast.makeText(CollSiteListActivity.this, "你已经收藏了该站点", Toast.LENGTH_LONG).show();
										} else if (msg.what == 7) {
											Toast.makeText(CollSiteListActivity.this, "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
										} else if (msg.what == 404) {
											Toast.makeText(CollSiteListActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_LONG).show();
										}
									}
								};

	/**
	 * The fields are set to null here; both handlers check isDestroyed before touching them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		returnWrap = null;
		storesListFa = null;
		storesList = null;
		loadingWrap = null;
		svo = null;
		list = null;
		sa = null;
	}

	/**
	 * 刷新数据
	 */
	@SuppressWarnings("deprecation")
	class onreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resets paging and detaches the adapter so initStoreData builds a new one. list is
			// cleared so page 1 is not appended after the old rows.
			pageNumber = 1;
			svo = null;
			if (sa != null) {
				sa = null;
				storesList.setAdapter(null); // 旧行随列表一起清掉
			}
			if (list != null && list.size() != 0) {
				list.clear();
			}
			loadData();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadingMore();// 加载更多
		}
	};

	/**
	 * 点击进入商家的任何一个站点
	 */
	class StoreItemClick implements ListView.OnItemClickListener {
		/**
		 * Uses the clicked row index straight into list, which works only while list and the
		 * adapter rows keep the same order.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intents = new Intent().setClass(CollSiteListActivity.this, SiteGoodsListActivity.class);
			intents.putExtra("storeId", "" + list.get(position).getStoreId());
			intents.putExtra("storeName", "" + list.get(position).getStoreName());
			// Builds the same address as the row text, without its "地址：" prefix.
			intents.putExtra("storeAddress", list.get(position).getProvinceText() + list.get(position).getCityText()
					+ list.get(position).getCountyText() + list.get(position).getAddress());
			startActivity(intents);
		}
	}
}
