/*
 * Shows the member's balance history as a paged, pull-to-refresh list with a type filter. Each
 * resume or pull-down resets paging and requests page 1 of every type; pull-up requests the next
 * page with the current filter. Server results arrive in resultOnActivity and are handed to
 * queryhandler as a status code. Code 1 appends the page to the accumulated list and refreshes the
 * adapter; the other codes hide the list when nothing is loaded. pageNumber, screenTag, blvo, list
 * and bla form the shared paging state that every reset path clears together.
 */
package com.dalvifen.cxh.cxh.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.BlanceApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.contains.Contains;
import com.dalvifen.cxh.cxh.entity.BlanceEntity;
import com.dalvifen.cxh.cxh.entity.BlanceVo;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshBase;
import com.dalvifen.cxh.cxh.view.pullload.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 余额明细
 */
public class BlanceActivity extends BaseActivity {
	private LinearLayout returnWrap;
	private TextView withdrawCashView;
	private TextView nowBlanceView;
	private ImageView screenView;
	private PullToRefreshListView historyListFa;
	private ListView historyListView;
	private RelativeLayout loadingWrap;
	private RelativeLayout noHadWrap;

	private Intent intent;

	/**
	 * Last server page result; null means no usable page yet, which makes pull-up a no-op.
	 */
	private BlanceVo blvo;
	/**
	 * Every entry loaded since the last reset, in page order; each new page is appended here.
	 */
	private ArrayList<BlanceEntity> list;
	/**
	 * Set to null on reset so the next successful page builds a fresh adapter from the whole list.
	 */
	private BlanceApater bla;
	/**
	 * 1-based page sent to the server; advanced by pull-up and stepped back when that page fails.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private TextView screenTitleView;
	private int screenTag = 0;// 当前筛选的类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blance);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including the first, so returning from withdrawal
		// shows fresh records.
		downUpdateFc();
	}

	@Override
	public void initView() {
		super.initView();
		returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
		returnWrap.setOnClickListener(this);

		withdrawCashView = (TextView) findViewById(R.id.withdrawCashView);
		withdrawCashView.setOnClickListener(this);

		nowBlanceView = (TextView) findViewById(R.id.nowBlanceView);

		screenView = (ImageView) findViewById(R.id.screenView);
		screenView.setOnClickListener(this);

		historyListFa = (PullToRefreshListView) findViewById(R.id.historyListFa);
		historyListFa.setPullRefreshEnabled(true);
		historyListFa.setPullLoadEnabled(true);
		historyListFa.setOnRefreshListener(new OnreFreshAndUpload());

		historyListView = historyListFa.getRefreshableView();
		historyListView.setDividerHeight(0);

		loadingWrap = (RelativeLayout) findViewById(R.id.loadingWrap);
		noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);

		screenTitleView = (TextView) findViewById(R.id.screenTitleView);

		intent = this.getIntent();
		// Falls back to "0.00" when the launching intent carries no "blance" string.
		if (intent != null && intent.hasExtra("blance") && intent.getStringExtra("blance") != null) {
			nowBlanceView.setText("" + intent.getStringExtra("blance"));
		} else {
			nowBlanceView.setText("0.00");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.returnWrap:
			finish();
			break;
		case R.id.withdrawCashView:
			Intent i = new Intent().setClass(this, WithdrawalsActivity.class);
			// Passes the displayed balance text on, so the withdrawal screen sees the same value.
			i.putExtra("blance", "" + nowBlanceView.getText());
			startActivity(i);
			break;
		case R.id.screenView:
			getScreenTypePopuwindow();
			break;

		default:
			break;
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// Always the unfiltered query; downUpdateFc calls this, so a pull-down also drops any
		// active filter.
		queryWithdHistoryFromService(0);
	}

	/*
	 * 请求服务器数据
	 */
	private void queryWithdHistoryFromService(int screenTag) {
		// Remembered so that pull-up requests keep using the same filter.
		this.screenTag = screenTag;
		ArrayList<Object> paramsValus = new ArrayList<Object>();
		paramsValus.add("" + Contains.member.getMemberId());
		paramsValus.add("" + pageNumber);
		paramsValus.add("" + pageSize);
		// A tag of 0 means all types, sent as an empty memberBalanceRecordType.
		if (screenTag != 0) {
			paramsValus.add("" + screenTag);
		} else {
			paramsValus.add("");
		}
		paramsValus.add("");
		String[] elements = new String[]{"memberId", "pageNumber", "pageSize", "memberBalanceRecordType", "memberBalanceRecordStatu"};
		// The values pair with the element names by position, so both orders must match; request
		// id 1 is what resultOnActivity checks for.
		OkHttpUtil.activityObjHttpServiceGet(elements, paramsValus, "memberBalance/getMemberBalanceRecordByMemberId", new BlanceVo(), 1, this);
	}

	/*
	 * 接收返回数据
	 */
	@Override
	public void resultOnActivity(Object o, int id) {
		super.resultOnActivity(o, id);
		if (id == 1) {
			// 余额明细
			Message msg = new Message();
			// Codes: 1 for a non-empty page, 2 for an empty list, 3 for a missing list, 404 for no
			// response object.
			if (o != null) {
				blvo = (BlanceVo) o;
				if (blvo != null && blvo.getList() != null && blvo.getList().size() > 0) {
					msg.what = 1;
				} else if (blvo != null && blvo.getList() != null && blvo.getList().size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
			} else {
				msg.what = 404;
			}
			// Views are updated in queryhandler, not here.
			queryhandler.sendMessage(msg);
		}
	}

	Handler queryhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy nulls the view fields, so a late reply must stop here before touching
			// them.
			if (isDestroyed()) return;
			loadingWrap.setVisibility(View.GONE);
			if (msg.what == 1) {
				historyListFa.setVisibility(View.VISIBLE);
				initWithdrawalsList();
			} else if (msg.what == 2) {
				if (list == null || list.size() == 0) {
					historyListFa.setVisibility(View.GONE);
				}
			} else if (msg.what == 3) {
				// Example: a pull-up moved pageNumber from 1 to 2 and the server call failed, so
				// it returns to 1 and the next pull-up retries page 2.
				if (pageNumber > 1) pageNumber--;// 下一页没取到，页码退回
				if (list == null || list.size() == 0) {
					historyListFa.setVisibility(View.GONE);
				}
				Toast.makeText(BlanceActivity.this, "查询余额明细失败，请稍候再试", Toast.LENGTH_LONG).show();
			} else {
				if (pageNumber > 1) pageNumber--;// 下一页没取到，页码退回
				if (list == null || list.size() == 0) {
					historyListFa.setVisibility(View.GONE);
				}
				Toast.makeText(BlanceActivity.this, "连接服务器失败，请检查网络连接是否正常", Toast.LENGTH_LONG).show();
			}
			// Both indicators are ended whichever gesture started the request.
			historyListFa.onPullDownRefreshComplete();
			historyListFa.onPullUpRefreshComplete();
		}
	};

	/*
	 * 初始化余额明细列表
	 */
	private void initWithdrawalsList() {
		if (list == null)
			list = new ArrayList<BlanceEntity>();
		// Appends only the new page; earlier pages are already held in list.
		list.addAll(blvo.getList());

		// 这里重新获取数据，并判断是否需要更新还是刷新
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < list.size(); x++) {
			HashMap<String, Object> hs = new HashMap<String, Object>();
			// Types 1, 2, 5, 6 and 7 show the amount with "+"; types 3 and 4 show it with "-".
			switch (list.get(x).getMemberBalanceRecordType()) {
			case 1:
				hs.put("widthdrawalsDetails", "推荐他人购物获得");
				hs.put("widthdrawalsNum", "+" + list.get(x).getMemberBalanceRecordMoney());
				break;
			case 2:
				hs.put("widthdrawalsDetails", "系统赠送获得");
				hs.put("widthdrawalsNum", "+" + list.get(x).getMemberBalanceRecordMoney());
				break;
			case 3:
				hs.put("widthdrawalsDetails", "下单使用扣除");
				hs.put("widthdrawalsNum", "-" + list.get(x).getMemberBalanceRecordMoney());
				break;
			case 4:
				hs.put("widthdrawalsDetails", "提现扣除");
				hs.put("widthdrawalsNum", "-" + list.get(x).getMemberBalanceRecordMoney());
				break;
			case 5:
				hs.put("widthdrawalsDetails", "商家分享红包");
				hs.put("widthdrawalsNum", "+" + list.get(x).getMemberBalanceRecordMoney());
				break;
			case 6:
				hs.put("widthdrawalsDetails", "平台下单红包");
				hs.put("widthdrawalsNum", "+" + list.get(x).getMemberBalanceRecordMoney());
				break;
			case 7:
				hs.put("widthdrawalsDetails", "平台注册红包");
				hs.put("widthdrawalsNum", "+" + list.get(x).getMemberBalanceRecordMoney());
				break;
			// An unknown type leaves the row with only its time entry.
			default:
				break;
			}
			hs.put("widthdrawalsTimeWrap", "" + list.get(x).getMemberBalanceRecordTime());
			data.add(hs);
			// 刷新推送新数据
			if (bla != null && x >= bla.list.size()) {
				bla.list.add(hs);
			}
		}
		// A null adapter means first load or reset, so it is attached along with the list
		// animation.
		if (bla == null) {
			bla = new BlanceApater(this, data);
			historyListView.setAdapter(bla);
			historyListView.setLayoutAnimation(Util.getListAnim());
		} else {
			bla.notifyDataSetChanged();
		}
	}

	/*
	 * 下拉刷新
	 */
	private void downUpdateFc() {
		screenTitleView.setText("余额明细-全部");
		pageNumber = 1;
		// Clearing blvo makes pull-up do nothing until page 1 has arrived.
		blvo = null;
		if (bla != null) {
			bla = null;
		}
		if (list != null && list.size() != 0) {
			list.clear();
		}
		loadData();
	}

	/*
	 * 上拉加载
	 */
	private void loadingMore() {
		// Pull-up before any result just ends the indicators.
		if (blvo == null) {
			// 还没有可用的分页结果
			historyListFa.onPullDownRefreshComplete();
			historyListFa.onPullUpRefreshComplete();
		} else if (!blvo.isLastPage()) {
			pageNumber++;
			// Sends the stored filter so later pages match what is already shown.
			queryWithdHistoryFromService(screenTag);
		} else {
			// isLastPage comes from the server, so no request is made after the last page.
			Toast.makeText(BlanceActivity.this, "已经木有更多的扣费明细了", Toast.LENGTH_LONG).show();
			historyListFa.onPullDownRefreshComplete();
			historyListFa.onPullUpRefreshComplete();
		}
	}

	/* 刷新加载余额明细 */
	class OnreFreshAndUpload implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			downUpdateFc();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadingMore();
		}
	}

	/*
	 * 筛选布局弹出
	 */
	private void getScreenTypePopuwindow() {
		// Index 0 holds the inflated view and index 1 holds its PopupWindow.
		ArrayList<Object> ovalules = Util.getPublicPopWindow(this, R.layout.layout_blance_screen);

		View popView = (View) ovalules.get(0);
		final PopupWindow popupWindow = (PopupWindow) ovalules.get(1);

		ImageView closeView = (ImageView) popView.findViewById(R.id.closeView);
		RelativeLayout shareTcWrap = (RelativeLayout) popView.findViewById(R.id.shareTcWrap);
		RelativeLayout systemGetWrap = (RelativeLayout) popView.findViewById(R.id.systemGetWrap);
		RelativeLayout orderKcWrap = (RelativeLayout) popView.findViewById(R.id.orderKcWrap);
		RelativeLayout withKcWrap = (RelativeLayout) popView.findViewById(R.id.withKcWrap);
		RelativeLayout allWrap = (RelativeLayout) popView.findViewById(R.id.allWrap);

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		shareTcWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option runs the same reset as downUpdateFc but keeps the loading overlay
				// visible and sends its own type tag.
				popupWindow.dismiss();
				screenTitleView.setText("余额明细-分享提成");
				loadingWrap.setVisibility(View.VISIBLE);
				pageNumber = 1;
				blvo = null;
				if (bla != null) {
					bla = null;
				}
				if (list != null && list.size() != 0) {
					list.clear();
				}
				// Tags 1 to 4 are sent as memberBalanceRecordType and match the record types
				// labelled in initWithdrawalsList.
				queryWithdHistoryFromService(1);
			}
		});
		systemGetWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				screenTitleView.setText("余额明细-系统赠送");
				loadingWrap.setVisibility(View.VISIBLE);
				pageNumber = 1;
				blvo = null;
				if (bla != null) {
					bla = null;
				}
				if (list != null && list.size() != 0) {
					list.clear();
				}
				queryWithdHistoryFromService(2);
			}
		});
		orderKcWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				screenTitleView.setText("余额明细-下单扣除");
				loadingWrap.setVisibility(View.VISIBLE);
				pageNumber = 1;
				blvo = null;
				if (bla != null) {
					bla = null;
				}
				if (list != null && list.size() != 0) {
					list.clear();
				}
				queryWithdHistoryFromService(3);
			}
		});
		withKcWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				screenTitleView.setText("余额明细-提现扣除");
				loadingWrap.setVisibility(View.VISIBLE);
				pageNumber = 1;
				blvo = null;
				if (bla != null) {
					bla = null;
				}
				if (list != null && list.size() != 0) {
					list.clear();
				}
				queryWithdHistoryFromService(4);
			}
		});
		allWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				screenTitleView.setText("余额明细-全部");
				loadingWrap.setVisibility(View.VISIBLE);
				pageNumber = 1;
				blvo = null;
				if (bla != null) {
					bla = null;
				}
				if (list != null && list.size() != 0) {
					list.clear();
				}
				// Tag 0 sends an empty type, the same request as a pull-down refresh.
				queryWithdHistoryFromService(0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are dropped after super.onDestroy; queryhandler checks isDestroyed before
		// using them.
		returnWrap = null;
		withdrawCashView = null;
		nowBlanceView = null;
		screenView = null;
		historyListFa = null;
		historyListView = null;
		loadingWrap = null;
		noHadWrap = null;
		intent = null;
		blvo = null;
		list = null;
		bla = null;
		screenTitleView = null;
	}
}
