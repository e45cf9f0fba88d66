/*
 * Binds a list of order maps to the rows of an order list, one row per map. getView inflates or
 * reuses a row, caches its child views in a ViewHolder kept in the row's tag, fills the text
 * fields from map keys such as "orderNumber" and "orderTotalMoney", and chooses which action
 * buttons show from the "orderState" string together with the "orderStatu" and "returnGoodsFlag"
 * values. Each action button carries its row position as a tag; on click it hands that position to
 * a method of the hosting OrderActivity or starts another activity for a result, so the context
 * given to the constructor must be an OrderActivity. The goods nested in each order are turned
 * into display maps by insertGoodsListInUi and shown on an inner list through a
 * SureOrderGoodsListApater.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.order.AddCommentActivity;
import com.dalvifen.cxh.cxh.activity.order.OrderActivity;
import com.dalvifen.cxh.cxh.activity.order.OrderDetailsActivity;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class OrderListApater extends BaseAdapter {

	private LayoutInflater mInflater;
	public Bundle bundle;
	/**
	 * One map per order; getView reads its keys on every bind, so edits to the list show once the
	 * adapter is told its data changed.
	 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * Used for inflating and starting activities, and cast to OrderActivity in every click
	 * handler.
	 */
	private Context context;

	public OrderListApater(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count follows the list size at the moment the list view asks.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items here; click handlers index by position into this list or
		// into the activity's own list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its ViewHolder, so findViewById runs only once per inflated row
		// rather than on each bind.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the layout params declared on the item layout's root element are
			// not applied.
			convertView = mInflater.inflate(R.layout.layout_order_item, null);
			holder.orderNumber = (TextView) convertView
					.findViewById(R.id.orderNumber);
			holder.orderState = (TextView) convertView
                    .findViewById(R.id.orderState);
			holder.orderTotalMoney = (TextView) convertView
                    .findViewById(R.id.orderTotalMoney);
			holder.freightWrap = (TextView) convertView
                    .findViewById(R.id.freightWrap);
			holder.payWrap = (TextView) convertView
                    .findViewById(R.id.payWrap);
			holder.cancelOrder = (TextView) convertView
                    .findViewById(R.id.cancelOrder);
			holder.orderGoodsList = (NmoreListView) convertView
                    .findViewById(R.id.orderGoodsList);
			holder.addCommentOrder = (TextView) convertView
                    .findViewById(R.id.addCommentOrder);
			holder.lookOrderDetails = (TextView) convertView
                    .findViewById(R.id.lookOrderDetails);
			holder.confirmReceipt = (TextView) convertView
                    .findViewById(R.id.confirmReceipt);
			holder.applyforReturns = (TextView) convertView
                    .findViewById(R.id.applyforReturns);
			holder.sureforReturns = (TextView) convertView
                    .findViewById(R.id.sureforReturns);
			// The holder is stored in the row's tag so the else branch below can recover it when
			// the same view is passed back as convertView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {

			// A null or "" value leaves the TextView untouched, so on a recycled row the previous
			// order's text stays visible.
			if (holder.orderNumber != null
					&& list.get(position).get("orderNumber") != null
					&& !list.get(position).get("orderNumber").equals("")) {
				// Concatenating with "" turns any stored object, String or number, into display
				// text.
				holder.orderNumber.setText(""
						+ list.get(position).get("orderNumber"));
			}

			if (holder.orderState != null
                    && list.get(position).get("orderState") != null
                    && !list.get(position).get("orderState").equals("")) {

				// orderStatu is read through toString, so both the string "7" and the integer 7
				// match; when it matches, the fixed text "已过期" replaces the state text. This key
				// must be present whenever orderState is non-empty.
				if(!list.get(position).get("orderStatu").toString().equals("7")){
                    holder.orderState.setText(""
                            + list.get(position).get("orderState"));
                }else{
                    holder.orderState.setText("已过期");
                }
			}

			if (holder.orderTotalMoney != null
					&& list.get(position).get("orderTotalMoney") != null
					&& !list.get(position).get("orderTotalMoney").equals("")) {
				holder.orderTotalMoney.setText(""
						+ list.get(position).get("orderTotalMoney"));
			}

			if (holder.freightWrap != null
					&& list.get(position).get("freightWrap") != null
					&& !list.get(position).get("freightWrap").equals("")) {
				holder.freightWrap.setText(""
						+ list.get(position).get("freightWrap"));
			}

			if (holder.cancelOrder != null) {
				// The position is stored on the view rather than captured so the click reads the
				// position of the order the recycled row currently shows.
				holder.cancelOrder.setTag(position);
				holder.cancelOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tag of Integer 3 becomes "3" and then 3, which is passed with mode 1;
						// the confirm-receipt handler calls the same popup method with mode 2.
						int item = Integer.parseInt(v.getTag().toString());
						((OrderActivity) context).cennelOrderPopuwindow(item,1);
					}
				});
			}

			// Each branch sets all six action views explicitly, because a recycled row would
			// otherwise keep the buttons of the order it showed before; a state matching no branch
			// leaves them as they were.
			if (list.get(position).get("orderState") != null && !list.get(position).get("orderState").equals("")) {

				if (list.get(position).get("orderState").equals("待付款")) {

					// Within "待付款", an orderStatu of "7" hides every action; otherwise only pay
					// and cancel are shown.
					if(list.get(position).get("orderStatu").toString().equals("7")){
                        holder.payWrap.setVisibility(View.GONE);
                        holder.cancelOrder.setVisibility(View.GONE);
                        holder.addCommentOrder.setVisibility(View.GONE);
                        holder.confirmReceipt.setVisibility(View.GONE);
                        holder.applyforReturns.setVisibility(View.GONE);
                        holder.sureforReturns.setVisibility(View.GONE);
                    }else{
                        holder.payWrap.setVisibility(View.VISIBLE);
                        holder.cancelOrder.setVisibility(View.VISIBLE);
                        holder.addCommentOrder.setVisibility(View.GONE);
                        holder.confirmReceipt.setVisibility(View.GONE);
                        holder.applyforReturns.setVisibility(View.GONE);
                        holder.sureforReturns.setVisibility(View.GONE);
                    }

				} else if (list.get(position).get("orderState").equals("待发货")) {

					holder.payWrap.setVisibility(View.GONE);
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.addCommentOrder.setVisibility(View.GONE);
                    holder.confirmReceipt.setVisibility(View.GONE);
                    holder.applyforReturns.setVisibility(View.GONE);
                    holder.sureforReturns.setVisibility(View.GONE);

				} else if (list.get(position).get("orderState").equals("待收货")) {

					holder.payWrap.setVisibility(View.GONE);
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.addCommentOrder.setVisibility(View.GONE);
                    // Only "待收货" shows the confirm-receipt and apply-for-return buttons together.
                    holder.confirmReceipt.setVisibility(View.VISIBLE);
                    holder.applyforReturns.setVisibility(View.VISIBLE);
                    holder.sureforReturns.setVisibility(View.GONE);

				} else if (list.get(position).get("orderState").equals("待评价")) {

					holder.payWrap.setVisibility(View.GONE);
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.addCommentOrder.setVisibility(View.VISIBLE);
                    holder.confirmReceipt.setVisibility(View.GONE);
                    holder.applyforReturns.setVisibility(View.GONE);
                    holder.sureforReturns.setVisibility(View.GONE);

				} else if (list.get(position).get("orderState").equals("已完成")) {

					holder.payWrap.setVisibility(View.GONE);
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.addCommentOrder.setVisibility(View.GONE);
                    holder.confirmReceipt.setVisibility(View.GONE);
                    holder.applyforReturns.setVisibility(View.GONE);
                    holder.sureforReturns.setVisibility(View.GONE);

				}else if(list.get(position).get("orderState").equals("退货/售后")){

				    holder.payWrap.setVisibility(View.GONE);
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.addCommentOrder.setVisibility(View.GONE);
                    holder.confirmReceipt.setVisibility(View.GONE);
                    holder.applyforReturns.setVisibility(View.GONE);
                    // The flag is parsed as an integer from its string form, so 1 or "1" shows the
                    // return-confirm button and any other integer hides it.
                    if (Integer.parseInt(""+list.get(position).get("returnGoodsFlag")) == 1) {
                        holder.sureforReturns.setVisibility(View.VISIBLE);
                    } else {
                        holder.sureforReturns.setVisibility(View.GONE);
                    }

                }else if(list.get(position).get("orderState").equals("已退款")){

                    holder.payWrap.setVisibility(View.GONE);
                    holder.cancelOrder.setVisibility(View.GONE);
                    holder.addCommentOrder.setVisibility(View.GONE);
                    holder.confirmReceipt.setVisibility(View.GONE);
                    holder.applyforReturns.setVisibility(View.GONE);
                    holder.sureforReturns.setVisibility(View.GONE);

                }

			}

			if (holder.payWrap != null) {
				// Same position-tag pattern as the cancel button; the click opens the payment
				// popup for that order index.
				holder.payWrap.setTag(position);
				holder.payWrap.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int item = Integer.parseInt(v.getTag().toString());
						((OrderActivity) context).toPayPopuwindow(item);
					}
				});
			}

			if (holder.addCommentOrder != null) {
				holder.addCommentOrder.setTag(position);
				holder.addCommentOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int item = Integer.parseInt(v.getTag().toString());

						Intent intent = new Intent().setClass(context,
								AddCommentActivity.class);
						// The order id comes from the activity's own list rather than from this
						// adapter's maps, so both lists must hold the same orders in the same
						// order.
						intent.putExtra("orderInfoId", ""
								+ ((OrderActivity) context).list.get(item).getOrderInfoId());
						((OrderActivity) context).startActivityForResult(intent, 1);
					}
				});
			}

			if (holder.lookOrderDetails != null) {
				holder.lookOrderDetails.setTag(position);
				holder.lookOrderDetails.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int item = Integer.parseInt(v.getTag().toString());

						Intent intent = new Intent().setClass(context,
                                OrderDetailsActivity.class);
						// Details are opened with the same request code 1 as the comment screen,
						// so the activity's result handler cannot tell the two apart by code
						// alone.
						intent.putExtra("orderInfoId", ""
								+ ((OrderActivity) context).list.get(item).getOrderInfoId());
						((OrderActivity) context).startActivityForResult(intent, 1);

					}
				});
			}

			if (holder.orderGoodsList != null
					&& list.get(position).get("orderGoodsList") != null
					&& !list.get(position).get("orderGoodsList").equals("")) {
				// The cast is unchecked; the map entry must really hold an ArrayList of
				// GoodsEntity, or a ClassCastException surfaces when elements are read.
				final ArrayList<GoodsEntity> goodList = (ArrayList<GoodsEntity>) list
						.get(position).get("orderGoodsList");

				// A new inner adapter is built on every bind, so a recycled row always shows the
				// goods of its current order.
				insertGoodsListInUi(holder.orderGoodsList, goodList);

			}

			if (holder.confirmReceipt != null) {
				holder.confirmReceipt.setTag(position);
				holder.confirmReceipt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int item = Integer.parseInt(v.getTag().toString());
						((OrderActivity) context).cennelOrderPopuwindow(item,2);

					}
				});
			}
			if (holder.applyforReturns != null) {
                    holder.applyforReturns.setTag(position);
                    holder.applyforReturns.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The tagged position selects the order whose return request popup the
                            // activity opens.
                            int item = Integer.parseInt(v.getTag().toString());
                            ((OrderActivity) context).applyForReturnPopuwindow(item);

                        }
                    });
                }

            if (holder.sureforReturns != null) {
                    holder.sureforReturns.setTag(position);
                    holder.sureforReturns.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The tagged position selects the order whose return confirmation
                            // popup the activity opens.
                            int item = Integer.parseInt(v.getTag().toString());
                            ((OrderActivity) context).sureReturnPopuwindow(item);

                        }
                    });
                }
		}

		return convertView;
	}

	/**
	 * Builds one display map per GoodsEntity and hands the whole list to a fresh
	 * SureOrderGoodsListApater set on the given inner list.
	 */
	private void insertGoodsListInUi(NmoreListView goodsList,
			ArrayList<GoodsEntity> goodList) {

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		for (int x = 0; x < goodList.size(); x++) {

			HashMap<String, Object> hs = new HashMap<String, Object>();

			hs.put("goodsImg", "" + goodList.get(x).getGoodPic());
            // A flag value of 2 prefixes the name with a red font-tagged label; any other value
            // keeps the plain name.
            if (goodList.get(x).getRetailOrWholesaleFlag() == 2) {
                String str = "<font color='#FF0000'>[批发商品]</font>"
                        + goodList.get(x).getGoodInfoName();
                hs.put("goodsName", str);
            } else {
                hs.put("goodsName", "" + goodList.get(x).getGoodInfoName());
            }
			// For a price of 12.5, unit "box" and count 2, the map holds "￥12.5", "/box" and "x2".
			hs.put("goodsPrice", "￥" + goodList.get(x).getGoodsPrice());
			hs.put("specifications", "/" + goodList.get(x).getGoodUnit());
            hs.put("orderGoodsNum", "x"+ goodList.get(x).getGoodsCount());
			data.add(hs);
		}

		SureOrderGoodsListApater ga = new SureOrderGoodsListApater(context,
				data);

		goodsList.setAdapter(ga);

	}

	/**
	 * Caches the twelve child views of one row; every field can be null if the layout lacks that
	 * id, which the null checks in getView allow for.
	 */
	class ViewHolder {
        TextView orderNumber;
        TextView orderState;
        TextView orderTotalMoney;
        TextView freightWrap;
        NmoreListView orderGoodsList;
        TextView payWrap;
        TextView cancelOrder;
        TextView addCommentOrder;
        TextView lookOrderDetails;
        TextView confirmReceipt;
        TextView applyforReturns;
        TextView sureforReturns;
	}

}
