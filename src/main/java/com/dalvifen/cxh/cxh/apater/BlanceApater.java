/*
 * Turns a list of balance-history maps into layout_item_blance_history rows, each with four
 * TextViews. Each value is read under a key spelled the same as its view id and shown as text.
 * Rows are reused through a ViewHolder kept in the row view's tag, and no clicks are handled.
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

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class BlanceApater extends BaseAdapter {

	public Bundle bundle;

	private LayoutInflater mInflater;
	
	private Context context;

	/** 列表数据 */
	public ArrayList<HashMap<String, Object>> list;

	/**
	 * Keeps the caller's list reference, so the caller's changes to that list reach the adapter
	 * once the view is notified.
	 */
	public BlanceApater(Context context, ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the list's size with no null check, so the list must be non-null here.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per new row, and reused rows get their holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_item_blance_history, null);
			holder.widthdrawalsDetails = (TextView) convertView.findViewById(R.id.widthdrawalsDetails);
			holder.widthdrawalsTimeWrap = (TextView) convertView.findViewById(R.id.widthdrawalsTimeWrap);
			holder.widthdrawalsNum = (TextView) convertView.findViewById(R.id.widthdrawalsNum);
			holder.numberWrap = (TextView) convertView.findViewById(R.id.numberWrap);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value goes through "" + value, so a number such as Integer 150 shows as "150". A
		// null or empty value leaves the old text as it is.
		if (list != null) {
			if (holder.widthdrawalsDetails != null && list.get(position).get("widthdrawalsDetails") != null
					&& !list.get(position).get("widthdrawalsDetails").equals("")) {
				holder.widthdrawalsDetails.setText("" + list.get(position).get("widthdrawalsDetails"));
			}
			if (holder.widthdrawalsTimeWrap != null && list.get(position).get("widthdrawalsTimeWrap") != null
					&& !list.get(position).get("widthdrawalsTimeWrap").equals("")) {
				holder.widthdrawalsTimeWrap.setText("" + list.get(position).get("widthdrawalsTimeWrap"));
			}
			if (holder.widthdrawalsNum != null && list.get(position).get("widthdrawalsNum") != null
					&& !list.get(position).get("widthdrawalsNum").equals("")) {
				holder.widthdrawalsNum.setText("" + list.get(position).get("widthdrawalsNum"));
			}
			if (holder.numberWrap != null && list.get(position).get("numberWrap") != null
					&& !list.get(position).get("numberWrap").equals("")) {
				holder.numberWrap.setText("" + list.get(position).get("numberWrap"));
			}
		}
		return convertView;
	}

	/**
	 * Holds the four views of one row so they are not looked up again on each bind.
	 */
	class ViewHolder {
		TextView widthdrawalsDetails;
		TextView widthdrawalsTimeWrap;
		TextView widthdrawalsNum;
		TextView numberWrap;
	}

}
