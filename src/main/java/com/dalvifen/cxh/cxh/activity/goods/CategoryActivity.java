/*
 * Shows the child categories of the category whose id arrives in the "pid" extra as a grid, and
 * opens the goods list for a tapped category. onCreate binds the views, reads pid, opens a loading
 * dialog and requests the list through OkHttpUtil with request code 1. The reply comes back
 * through resultOnActivity, which stores it in catelist and posts a code to cateHandler. The
 * handler then fills the grid, or hides it and shows a toast, and dismisses the dialog in every
 * case.
 */
package com.dalvifen.cxh.cxh.activity.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.apater.CategoryApater;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.entity.CategoryEntity;
import com.dalvifen.cxh.cxh.util.OkHttpUtil;
import com.dalvifen.cxh.cxh.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CategoryActivity extends BaseActivity {

	private LinearLayout returnWrap;
	private TextView titleWrap;
	private GridView cateList;
	private Intent intent;
	private String pid;
	private LinkedList<CategoryEntity> catelist;
	private RelativeLayout noHadWrap;
	private Dialog dialog;
	private TextView searchInputWrap;
	/**
	 * Message codes: 1 fills the grid, 2 means an empty list, and 404 means a missing result;
	 * whichever code arrives, the loading dialog opened in loadData is dismissed at the end.
	 */
	Handler cateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy nulls the views and the dialog, so a message that arrives after
			// destruction must stop here rather than touch them.
			if (isDestroyed()) return;
			if (msg.what == 1) {
				insertCateInUi();
			} else if (msg.what == 2) {
				cateList.setVisibility(View.GONE);
				Toast.makeText(CategoryActivity.this, "没有分类", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 404) {
				cateList.setVisibility(View.GONE);
				Toast.makeText(CategoryActivity.this, "获取分类失败",
						Toast.LENGTH_LONG).show();
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		initView();
		loadData();
	}

	@Override
	public void initView() {
		super.initView();
		returnWrap = (LinearLayout) findViewById(R.id.returnWrap);
		returnWrap.setOnClickListener(this);
		titleWrap = (TextView) findViewById(R.id.titleWrap);
		cateList = (GridView) findViewById(R.id.cateList);
		noHadWrap = (RelativeLayout) findViewById(R.id.noHadWrap);
		searchInputWrap = (TextView) findViewById(R.id.searchInputWrap);
		searchInputWrap.setOnClickListener(this);
		intent = getIntent();
		if (intent != null && intent.hasExtra("pid")
				&& intent.getStringExtra("pid") != null) {
			// pid stays null when the extra is missing or holds null.
			pid = "" + intent.getStringExtra("pid");
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// The dialog has to exist before the request starts, because cateHandler dismisses it when
		// the answer arrives.
		getMask();
		queryCateFromService();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.returnWrap:
			finish();
			break;
		case R.id.searchInputWrap:
			Intent s = new Intent().setClass(this, SearchActivity.class);
			startActivity(s);
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器获取分类
	 */
	private void queryCateFromService() {
		Type listtype = new TypeToken<LinkedList<CategoryEntity>>() {
		}.getType();
		ArrayList<Object> args = new ArrayList<Object>();
		// "" + pid turns a null pid into the text "null", so the request always carries some pid
		// value.
		args.add("" + pid);
		// The trailing 1 is the request code that resultOnActivity matches on, and listtype
		// describes the LinkedList<CategoryEntity> that the result is cast to there.
		OkHttpUtil.activityListHttpServiceGet(new String[] { "pid" }, args,
				"fl/queryGoodsCateGoryWhereGoodsCateGoryPId", listtype, 1, this);
	}

	/**
	 * 将获取到的cate数据填充到UI
	 */
	private void insertCateInUi() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Each entity becomes one map keyed cateImg and cateName for CategoryApater; a null field
		// shows up as the text "null" through the string concatenation.
		for (int x = 0; x < catelist.size(); x++) {
			HashMap<String, Object> hs = new HashMap<String, Object>();
			hs.put("cateImg", "" + catelist.get(x).getGoodsCategoryIco());
			hs.put("cateName", "" + catelist.get(x).getGoodscategoryName());
			list.add(hs);
		}
		CategoryApater ca = new CategoryApater(this, list);
		cateList.setAdapter(ca);
		cateList.setOnItemClickListener(new HotItemClick());
	}

	/**
	 * 列表项点击事件
	 */
	class HotItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent().setClass(CategoryActivity.this,
					GoodsListActivity.class);
			intent.putExtra("goodsCateGoryId", ""
					+ catelist.get(position).getGoodscategoryId());
			startActivity(intent);
		}
	}

	/**
	 * 获取遮罩层
	 */
	public void getMask() {
		// Element 1 of what Util.getMask returns is kept as the loading dialog that cateHandler
		// later dismisses.
		dialog = (Dialog) Util.getMask(this, R.layout.layout_loading).get(1);
	}

	@Override
	public void resultOnActivity(Object obj, int where) {
		super.resultOnActivity(obj, where);
		if (where == 1) {
			Message msg = new Message();
			// A non-empty list gives 1 and an empty one gives 2. A null result, or a grid view
			// already cleared by onDestroy, gives 404.
			if (obj != null) {
				catelist = (LinkedList<CategoryEntity>) obj;
				if (cateList != null && catelist.size() > 0) {
					msg.what = 1;
				} else if (cateList != null && catelist.size() == 0) {
					msg.what = 2;
				} else {
					msg.what = 404;
				}
			} else {
				msg.what = 404;
			}
			// The UI is changed only inside cateHandler, which is bound to the thread that created
			// the activity.
			cateHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these fields is why cateHandler checks isDestroyed first.
		returnWrap = null;
		titleWrap = null;
		cateList = null;
		intent = null;
		pid = null;
		catelist = null;
		noHadWrap = null;
		dialog = null;
		searchInputWrap = null;
	}
}
