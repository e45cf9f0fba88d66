/*
 * Binds one row per store in CartFragment's cart, and each row holds a nested NmoreListView of
 * that store's goods. On every bind, insertGoodsListInUi converts the store's GoodsEntity list
 * into string maps and sets a fresh CartFragmentApater on the nested list, recording it by row
 * index in apadterList. Price, freight and go-to-store views are also recorded by row index, and
 * notifyDataSetChanged empties all of these records before rows are bound again. Taps on the edit
 * label, store link and address icon are forwarded to the nested adapter or to the fragment.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.menu.CartFragment;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "InflateParams", "NewApi" })
public class CartStoreApater extends BaseAdapter {
	@SuppressWarnings("unused")
	public Bundle bundle;
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> list;
	// Nested goods adapters indexed by store row. The list is created lazily in
	// insertGoodsListInUi, and slots for rows not yet bound hold null.
	public ArrayList<CartFragmentApater> apadterList;
	// Public, row-indexed references to bound views; slots for rows that have not been bound stay
	// null.
	public ArrayList<TextView> storePriceViewList = new ArrayList<TextView>();
	public ArrayList<TextView> toStoreViewList = new ArrayList<TextView>();
	public ArrayList<TextView> lipsList = new ArrayList<TextView>();
	private CartFragment cf;

	private Context context;

	public CartStoreApater(Context context, ArrayList<HashMap<String, Object>> list,CartFragment cf) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.cf = cf;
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


	// Clears the row-indexed records before super triggers rebinding, so views and adapters from
	// the old data are not kept. The lists are refilled as rows are bound again.
	@Override
	public void notifyDataSetChanged() {
	    if (this.apadterList != null) {
	        this.apadterList.clear();
	    }
	    this.storePriceViewList.clear();
	    this.toStoreViewList.clear();
	    this.lipsList.clear();
	    super.notifyDataSetChanged();
	  }

	class ViewHolder {
		TextView storeNameView;
		TextView goStoreView;
		NmoreListView cartGoddsList;
		TextView freightLipsView;
		TextView storeGoodsPrice;
		TextView editWrap; // 编辑和完成
		ImageView addressLipsView;//显示购物没达到收货地址范围图标
	}

	@SuppressWarnings("unchecked")
	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_new_cart_item,
					null);
			holder.storeNameView = (TextView) convertView
					.findViewById(R.id.storeNameView);
			holder.cartGoddsList = (NmoreListView) convertView
					.findViewById(R.id.cartGoddsList);
			holder.freightLipsView = (TextView) convertView
					.findViewById(R.id.freightLipsView);
			holder.storeGoodsPrice = (TextView) convertView
					.findViewById(R.id.storeGoodsPrice);
			holder.editWrap = (TextView) convertView.findViewById(R.id.editWrap);
			holder.goStoreView = (TextView) convertView.findViewById(R.id.goStoreView);
			holder.addressLipsView = (ImageView) convertView.findViewById(R.id.addressLipsView);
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
			// Each view is stored at its row index. The list is first padded with null up to the
			// position, because rows may bind in any order; for example, binding row 3 into an
			// empty list adds four nulls and then sets slot 3.
			if (holder.freightLipsView != null
					&& list.get(position).get("freightLipsView") != null
					&& !list.get(position).get("freightLipsView").equals("")) {
				holder.freightLipsView.setText(""
						+ list.get(position).get("freightLipsView"));
				while (lipsList.size() <= position) lipsList.add(null);//按行号存放
				lipsList.set(position, holder.freightLipsView);
			}
			if (holder.storeGoodsPrice != null
					&& list.get(position).get("storeGoodsPrice") != null
					&& !list.get(position).get("storeGoodsPrice").equals("")) {
				holder.storeGoodsPrice.setText(""
						+ list.get(position).get("storeGoodsPrice"));
				while (storePriceViewList.size() <= position) storePriceViewList.add(null);
				storePriceViewList.set(position, holder.storeGoodsPrice);
			}
			if (holder.cartGoddsList != null
					&& list.get(position).get("cartGoddsList") != null
					&& !list.get(position).get("cartGoddsList").equals("")) {
				ArrayList<GoodsEntity> goodsList = (ArrayList<GoodsEntity>) list.get(position).get(
						"cartGoddsList");
				// Builds a new nested adapter on every bind, so the goods rows reflect the current
				// entity list.
				insertGoodsListInUi(holder.cartGoddsList, goodsList,position);

			}
			if (holder.editWrap != null) {
				holder.editWrap.setTag(position);
				holder.editWrap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int item = Integer.parseInt(v.getTag().toString());
						TextView tv = (TextView) v;
						// The label text holds the state. Switching to the done label puts the
						// nested adapter into mode 2, and switching back uses mode 1. A nested
						// adapter for this row must already be in apadterList.
						if(tv.getText().toString().equals("编辑")){
							tv.setText("完成");
							apadterList.get(item).updateDelectView(2);
						}else{
							tv.setText("编辑");
							apadterList.get(item).updateDelectView(1);
						}
					}
				});
			}
			if (holder.goStoreView != null
					&& list.get(position).get("goStoreView") != null
					&& !list.get(position).get("goStoreView").equals("")) {
				while (toStoreViewList.size() <= position) toStoreViewList.add(null);
				toStoreViewList.set(position, holder.goStoreView);
				// The link is shown only when the value parses to 1, and its listener passes the
				// store row to the fragment.
				if(Integer.parseInt(list.get(position).get("goStoreView").toString()) == 1){
					holder.goStoreView.setVisibility(View.VISIBLE);
				}else{
					holder.goStoreView.setVisibility(View.GONE);
				}
				holder.goStoreView.setTag(position);
				holder.goStoreView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int item = Integer.parseInt(v.getTag().toString());
						cf.toStoreGoodsListFc(item);
					}
				});
			}
			if(holder.addressLipsView != null){
				holder.addressLipsView.setTag(position);
				// The icon is shown only for a non-empty value that is not the literal text
				// "null". A tap reads the string again from list by the tagged row and hands it to
				// the fragment's popup.
				if (list.get(position).get("addressLipsView") != null
						&& !list.get(position).get("addressLipsView").equals("")&& !list.get(position).get("addressLipsView").equals("null")) {
					holder.addressLipsView.setVisibility(View.VISIBLE);
					holder.addressLipsView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int item = Integer.parseInt(v.getTag().toString());
							String lipsaAddress = (String) list.get(item).get("addressLipsView");
							cf.getLupsPopuwindow(lipsaAddress);
						}
					});
				}else{
					holder.addressLipsView.setVisibility(View.GONE);
				}
			}
			}
		return convertView;
	}

	// Builds the nested rows from goods entities, with every value stored as a string under the
	// keys the goods row adapter reads.
	private void insertGoodsListInUi(NmoreListView listView,
			ArrayList<GoodsEntity> goodsList,int nowItem) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int x = 0; x < goodsList.size(); x++) {
			HashMap<String, Object> hs = new HashMap<String, Object>();
			hs.put("allSelectImg", "" + goodsList.get(x).getCheckOrCance());
			hs.put("goodsImg", "" + goodsList.get(x).getGoodPic());
			// Sale type 1 uses the plain name and the regular price. Any other type prefixes the
			// name with a red HTML label and uses the member price. Both prices are prefixed with
			// the yuan sign.
			if(goodsList.get(x).getRetailOrWholesaleFlag() == 1){
				hs.put("goodsName", "" + goodsList.get(x).getGoodInfoName());
				hs.put("goodsPrice", "￥" +  goodsList.get(x).getGoodsPrice());
			}else{
				String str = "<font color='#FF0000'>[批发商品]</font>"
						+ goodsList.get(x).getGoodInfoName() ;
				hs.put("goodsName", str);
				hs.put("goodsPrice", "￥" + goodsList.get(x)
						.getGoodsMemberPrice());
			}
			// Zero or negative stock maps to kcbzWrap "2"; for example, stock 0 gives "2" and
			// stock 3 gives "1".
			if (goodsList.get(x).getStock() <= 0) {
				hs.put("kcbzWrap", "2"); // 2代表库存不足
			} else {
				hs.put("kcbzWrap", "1");// 1代表还有库存
			}
			hs.put("goodsNumWrap", "" + goodsList.get(x).getGoodsCount());
			// Only a basic-info flag of exactly 1 maps to alreadyXj "1"; every other value maps to
			// "2".
			if (goodsList.get(x).getGoodsbasicinfoFlag() == 1) {
				hs.put("alreadyXj", "1");
			} else {
				hs.put("alreadyXj", "2");
			}
			hs.put("specifications", "单位：" + goodsList.get(x).getGoodUnit());
			data.add(hs);
			
		}
		// The store row is passed as nowItem to the nested adapter. Its slot in apadterList is
		// padded and then overwritten, so rebinding a row replaces that row's previous adapter.
		CartFragmentApater ga = new CartFragmentApater(context, data, cf,nowItem);
		listView.setAdapter(ga);
		if(this.apadterList == null){
			this.apadterList = new ArrayList<CartFragmentApater>();
		}
		while (this.apadterList.size() <= nowItem) this.apadterList.add(null);//按行号存放，getView 的次序不定
		this.apadterList.set(nowItem, ga);
	}
}
