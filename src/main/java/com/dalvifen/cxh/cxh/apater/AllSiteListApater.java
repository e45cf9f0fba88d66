/*
 * Turns a list of store maps into rows of layout_allsite_item, each showing a store name, an
 * address and a button that opens the store. A tap on the button passes the row's position to the
 * owning fragment's goSiteIndexFc, or, when no fragment was given, to the context cast to
 * SearchSiteListActivity. Rows are reused through a ViewHolder kept in each row view's tag.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.AllSiteFragment;
import com.dalvifen.cxh.cxh.activity.store.SearchSiteListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 门店列表
 */

@SuppressLint("InflateParams")
public class AllSiteListApater extends BaseAdapter {

	/** 列表数据 */
	public ArrayList<HashMap<String, Object>> list;
	public Bundle bundle;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * May be null; then the context passed in must be a SearchSiteListActivity, or the click
	 * handler's cast throws.
	 */
	private AllSiteFragment fragment;

	public AllSiteListApater(Context context, ArrayList<HashMap<String, Object>> list, AllSiteFragment fragment) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, even though getView checks it for null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_allsite_item, null);

			holder.storeNameView = (TextView) convertView.findViewById(R.id.storeNameView);
			holder.goStoreView = (TextView) convertView.findViewById(R.id.goStoreView);
			holder.siteAddressView = (TextView) convertView.findViewById(R.id.siteAddressView);//门店地址

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty map value leaves that view's current text unchanged.
		if (list != null) {
			if (holder.storeNameView != null && list.get(position).get("storeNameView") != null
					&& !list.get(position).get("storeNameView").equals("")) {
				holder.storeNameView.setText("" + list.get(position).get("storeNameView"));
			}
			
			if (holder.siteAddressView != null && list.get(position).get("siteAddressView") != null
					&& !list.get(position).get("siteAddressView").equals("")) {
				holder.siteAddressView.setText("" + list.get(position).get("siteAddressView"));
			}
			//点击进入商店详情
			if (holder.goStoreView != null) {
				// The position is saved in the tag, and a new listener is set on every bind, so a
				// reused row reports its current position rather than the one it was first built
				// for.
				holder.goStoreView.setTag(position);
				holder.goStoreView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the tag back as text and parses it, so a tag of 3 becomes
						// goSiteIndexFc(3).
						int item = Integer.parseInt(v.getTag().toString());
						if (fragment != null) {
							fragment.goSiteIndexFc(item);
						} else {
							((SearchSiteListActivity) context).goSiteIndexFc(item);
						}
					}
				});
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView storeNameView;//门店名
		TextView siteAddressView;//门店地址
		TextView goStoreView;//进入门店
	}
}
