/*
 * Binds a list of store rows, each a map of string keys to values, to a store item layout in an
 * Android list. getView inflates the layout only when no row is recycled. It keeps the row's three
 * views in a ViewHolder stored as the view's tag. It then fills in the name and address text and
 * loads the logo from a base URL resource, or falls back to a bundled image.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 店铺列表apater
 */

@SuppressLint("InflateParams")
public class StoresListApater extends BaseAdapter {

	/**
	 * 界面传值
	 */
	public Bundle bundle;
	/**
	 * Each map is one row, and getView reads its keys storeNameView, addressView and
	 * storeItemImgView. getCount reads this list without a null check, so the list must be set
	 * before the adapter is attached.
	 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * View对象
	 */
	private LayoutInflater mInflater;
	private Context context;

	public StoresListApater(Context context,
							ArrayList<HashMap<String, Object>> list) 
	{
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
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
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// child views are cached in the tag; reused rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_store_item,
					null);
			holder.storeNameView = (TextView) convertView
					.findViewById(R.id.storeNameView);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.addressView);
			holder.storeItemImgView = (ImageView) convertView
					.findViewById(R.id.storeItemImgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			if (holder.storeNameView != null
					&& list.get(position).get("storeNameView") != null
					&& !list.get(position).get("storeNameView").equals("")) {
				// Concatenating with an empty string turns any stored object into text, e.g. an
				// Integer 5 becomes "5".
				holder.storeNameView.setText(""
						+ list.get(position).get("storeNameView"));
			}
			if (holder.addressView != null
					&& list.get(position).get("addressView") != null
					&& !list.get(position).get("addressView").equals("")) {
				holder.addressView.setText(""
						+ list.get(position).get("addressView"));
			}
			if (holder.storeItemImgView != null) {
				// Only a null value or the literal text "null" picks the bundled logo. Any other
				// value is appended to the baseUrl string resource, e.g. baseUrl + "a.png", and
				// loaded into the view by the shared ImageLoader.
				if (list.get(position).get("storeItemImgView") != null
								&& !list.get(position).get("storeItemImgView")
										.equals("null")) {
					ImageLoader.getInstance().displayImage(
							context.getResources().getString(R.string.baseUrl)
									+ list.get(position).get("storeItemImgView"),
							holder.storeItemImgView);
				} else {
					holder.storeItemImgView
							.setImageResource(R.mipmap.store_logos);
				}
			} 
		}
		return convertView;
	}

	class ViewHolder { // 自定义控件集合
		TextView storeNameView;
		TextView addressView;
		ImageView storeItemImgView;
	}
}
