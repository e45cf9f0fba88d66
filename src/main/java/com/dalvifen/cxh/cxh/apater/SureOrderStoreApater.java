/*
 * Binds store rows for an order confirmation screen and nests each store's goods list inside its
 * row. getView caches the row's views in a ViewHolder tag and sets the store name, freight text
 * and price from the row map. It then passes the row's GoodsEntity list to insertGoodsListInUi.
 * That method turns each kept entity into a display map and attaches a new
 * SureOrderGoodsListApater to the inner NmoreListView.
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
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 确认订单店铺列表apater
 */

@SuppressLint("InflateParams")
public class SureOrderStoreApater extends BaseAdapter {

	/**
	 * 界面传值
	 */
	public Bundle bundle;
	/**
	 * Each map is one store row, read by the keys storeNameView, freightLipsView, storeGoodsPrice
	 * and goodsList. getCount reads this list without a null check, so it must be set before use.
	 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * View对象
	 */
	private LayoutInflater mInflater;
	private Context context;

	public SureOrderStoreApater(Context context,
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_sureorder_store_item,
					null);
			holder.storeNameView = (TextView) convertView
					.findViewById(R.id.storeNameView);
			holder.freightLipsView = (TextView) convertView
					.findViewById(R.id.freightLipsView);
			holder.storeGoodsPrice = (TextView) convertView
					.findViewById(R.id.storeGoodsPrice);
			holder.goodsList = (NmoreListView) convertView
					.findViewById(R.id.goodsList);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			if (holder.storeNameView != null
					&& list.get(position).get("storeNameView") != null
					&& !list.get(position).get("storeNameView").equals("")) {
				holder.storeNameView.setText(""
						+ list.get(position).get("storeNameView"));
			}
			if (holder.freightLipsView != null
					&& list.get(position).get("freightLipsView") != null
					&& !list.get(position).get("freightLipsView").equals("")) {
				holder.freightLipsView.setText(""
						+ list.get(position).get("freightLipsView"));
			}
			if (holder.storeGoodsPrice != null
					&& list.get(position).get("storeGoodsPrice") != null
					&& !list.get(position).get("storeGoodsPrice").equals("")) {
				holder.storeGoodsPrice.setText(""
						+ list.get(position).get("storeGoodsPrice"));
			}
			if (holder.goodsList != null
					&& list.get(position).get("goodsList") != null
					&& !list.get(position).get("goodsList").equals("")) {
				// The goodsList value must be an ArrayList of GoodsEntity; a value of any other
				// type fails this cast with a ClassCastException.
				ArrayList<GoodsEntity> goodsList = (ArrayList<GoodsEntity>) list.get(position).get("goodsList");
				// A fresh nested adapter is built every time this row is bound, including when a
				// recycled view is reused for another position.
				insertGoodsListInUi(holder.goodsList,goodsList);
			}
		}
		return convertView;
	}
	/**
	 * 购物车订单内容加载
	 * @param listView
	 * @param goodsList
	 */
	private void insertGoodsListInUi(NmoreListView listView, ArrayList<GoodsEntity> goodsList){
		SureOrderGoodsListApater ga = null;
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < goodsList.size(); x++) {
			// Entities whose getCheckOrCance() returns 2 are left out, so a store with three
			// goods, one of them at 2, shows two lines.
			if(goodsList.get(x).getCheckOrCance()!=2){
				HashMap<String, Object> hs = new HashMap<String, Object>();
				// String concatenation turns a null picture into the text "null" rather than a
				// null value.
				hs.put("goodsImg", ""+goodsList.get(x).getGoodPic());
				// Flag 1 uses the plain name and getGoodsPrice. Any other flag puts an HTML font
				// tag before the name and uses getGoodsMemberPrice. In both cases a price of 12.5
				// becomes "￥12.5".
				if(goodsList.get(x).getRetailOrWholesaleFlag()==1){
					hs.put("goodsName", ""+goodsList.get(x).getGoodInfoName());
					hs.put("goodsPrice", "￥"+goodsList.get(x).getGoodsPrice());
				}else {
					String str = "<font color='#FF0000'>[批发商品]</font>"+goodsList.get(x).getGoodInfoName();
					hs.put("goodsName", str);
					hs.put("goodsPrice", "￥"+goodsList.get(x).getGoodsMemberPrice());
				}
				// The unit and count get display prefixes, e.g. a unit of box becomes "/box" and a
				// count of 3 becomes "x3"; these keys are what the nested adapter is given.
				hs.put("specifications", "/"+goodsList.get(x).getGoodUnit());
				hs.put("orderGoodsNum", "x"+goodsList.get(x).getGoodsCount());
				data.add(hs);
			}
		}
		ga = new SureOrderGoodsListApater(context, data);
		listView.setAdapter(ga);
	}

	class ViewHolder { // 自定义控件集合
		TextView storeNameView;
		TextView freightLipsView;
		TextView storeGoodsPrice;
		NmoreListView goodsList;
	}
}
