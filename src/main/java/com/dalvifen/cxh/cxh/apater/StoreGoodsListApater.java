/*
 * Turns each map in list into one row of a store goods list. getView reuses a recycled row or
 * inflates layout_storegoods_item, keeps its three child views in a ViewHolder stored as the row's
 * tag, then writes name and price text and loads the image through the shared ImageLoader from the
 * baseUrl string plus the stored path.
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
 * 店铺商品列表apater
 */

@SuppressLint("InflateParams")
public class StoreGoodsListApater extends BaseAdapter {

	/**
	 * 界面传值
	 */
	public Bundle bundle;
	/**
	 * One map per position, read by the keys goodsNameView, priceView and goodsImgView; the
	 * constructor keeps the caller's list reference, so edits show once the adapter is notified.
	 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * View对象
	 */
	private LayoutInflater mInflater;
	private Context context;

	public StoreGoodsListApater(Context context,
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
		// A null convertView means no row can be reused, so the layout is inflated and its
		// children looked up once; the holder set as tag lets later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_storegoods_item,
					null);
			holder.goodsNameView = (TextView) convertView
					.findViewById(R.id.goodsNameView);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.priceView);
			holder.goodsImgView = (ImageView) convertView
					.findViewById(R.id.goodsImgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			if (holder.goodsNameView != null
					&& list.get(position).get("goodsNameView") != null
					&& !list.get(position).get("goodsNameView").equals("")) {
				holder.goodsNameView.setText(""
						+ list.get(position).get("goodsNameView"));
			}
			if (holder.priceView != null
					&& list.get(position).get("priceView") != null
					&& !list.get(position).get("priceView").equals("")) {
				// Concatenating with an empty string turns any stored object into its toString
				// text, so a Double 12.5 shows as 12.5.
				holder.priceView.setText(""
						+ list.get(position).get("priceView"));
			}
			// The image is requested unless the value is null or equals the text "null"; the URL
			// is the baseUrl resource with the value appended directly, with no separator added.
			if (holder.goodsImgView != null
					&& list.get(position).get("goodsImgView") != null
					&& !list.get(position).get("goodsImgView")
							.equals("null")) {
				ImageLoader.getInstance().displayImage(
						context.getResources().getString(R.string.baseUrl)
								+ list.get(position).get("goodsImgView"),
						holder.goodsImgView);
			} else if (holder.goodsImgView != null) {
				// 没有图片：取消这个行视图上未完的加载，显示默认图
				ImageLoader.getInstance().displayImage(null, holder.goodsImgView);
			}
		}
		return convertView;
	}

	class ViewHolder { // 自定义控件集合

		TextView goodsNameView;
		TextView priceView;
		ImageView goodsImgView;
	}
}
