/*
 * Fills each row of the order-confirmation goods list from one map in list. getView reuses a
 * recycled row or inflates layout_sureorder_item, keeps its five child views in a ViewHolder set
 * as the row's tag, then writes name, price, specifications and quantity text and loads the goods
 * image from baseUrl plus the stored path. Each field is written only when its value is non-null
 * and not empty; a missing image falls back to the default_icon mipmap.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
 * 确认订单商品列表apater
 */

@SuppressLint("InflateParams")
public class SureOrderGoodsListApater extends BaseAdapter {

	/**
	 * 界面传值
	 */
	public Bundle bundle;
	/**
	 * One map per position, read by the keys goodsImg, goodsName, goodsPrice, specifications and
	 * orderGoodsNum; the constructor keeps the caller's list reference rather than a copy.
	 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * View对象
	 */
	private LayoutInflater mInflater;
	private Context context;

	public SureOrderGoodsListApater(Context context,
			ArrayList<HashMap<String, Object>> list) {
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
		// Only a fresh row needs inflating and findViewById; a recycled row brings its holder back
		// through getTag, so both branches leave holder pointing at this row's views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_sureorder_item,
					null);
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.goodsImg);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goodsPrice);
			holder.specifications = (TextView) convertView
					.findViewById(R.id.specifications);
			holder.orderGoodsNum = (TextView) convertView
					.findViewById(R.id.orderGoodsNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			if (holder.goodsName != null
					&& list.get(position).get("goodsName") != null
					&& !list.get(position).get("goodsName").equals("")) {
				// Only the name is parsed as HTML, so markup such as <b> renders as styling and
				// entities such as &amp; show as &; the other fields are set as plain text.
				holder.goodsName.setText(Html.fromHtml(""
						+ list.get(position).get("goodsName")));
			}
			if (holder.goodsPrice != null
					&& list.get(position).get("goodsPrice") != null
					&& !list.get(position).get("goodsPrice").equals("")) {
				holder.goodsPrice.setText(""
						+ list.get(position).get("goodsPrice"));
			}
			if (holder.specifications != null
					&& list.get(position).get("specifications") != null
					&& !list.get(position).get("specifications").equals("")) {
				holder.specifications.setText(""
						+ list.get(position).get("specifications"));
			}
			if (holder.orderGoodsNum != null
					&& list.get(position).get("orderGoodsNum") != null
					&& !list.get(position).get("orderGoodsNum").equals("")) {
				holder.orderGoodsNum.setText(""
						+ list.get(position).get("orderGoodsNum"));
			}
			// An empty or null image value skips the network load; otherwise the URL is the
			// baseUrl resource with the value appended directly, so "img/1.jpg" is added with no
			// separator.
			if (holder.goodsImg != null
					&& list.get(position).get("goodsImg") != null
					&& !list.get(position).get("goodsImg").equals("")) {
				ImageLoader.getInstance().displayImage(
						context.getResources().getString(R.string.baseUrl)
								+ list.get(position).get("goodsImg"),
						holder.goodsImg);
			} else if (holder.goodsImg != null) {
				holder.goodsImg.setImageResource(R.mipmap.default_icon);
			}
		}
		return convertView;
	}

	class ViewHolder { // 自定义控件集合

		ImageView goodsImg;
		TextView goodsName;
		TextView goodsPrice;
		TextView specifications;
		TextView orderGoodsNum;
	}
}
