/*
 * Binds withdrawal history rows, each a map of display values, to a history item layout. getView
 * inflates the layout for a new row and keeps its six text views and circular icon in a ViewHolder
 * tag. On every call it copies each non-empty value into its text view and picks the icon from a
 * numeric category code. Values are shown exactly as stored, so amounts, times and status text
 * must be formatted by whoever builds the list.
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
import com.dalvifen.cxh.cxh.view.other.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提现历史apater
 */

@SuppressLint("InflateParams")
public class WithdrawalsHistoryApater extends BaseAdapter {

	/**
	 * 界面传值
	 */
	public Bundle bundle;
	/**
	 * Rows are read by keys that match the view ids: recordCateName, widthdrawalsStatuView,
	 * widthdrawalsDetails, widthdrawalsTimeWrap, widthdrawalsNum, sxfNum and recordCateIcon.
	 * getCount reads this list directly, so it must be non-null.
	 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * View对象
	 */
	private LayoutInflater mInflater;
	private Context context;

	public WithdrawalsHistoryApater(Context context,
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
		// Only a newly inflated row does the seven findViewById lookups; a reused row takes its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_widthdrawals_history,
					null);
			holder.recordCateName = (TextView) convertView
					.findViewById(R.id.recordCateName);
			holder.widthdrawalsDetails = (TextView) convertView
					.findViewById(R.id.widthdrawalsDetails);
			holder.widthdrawalsTimeWrap = (TextView) convertView
					.findViewById(R.id.widthdrawalsTimeWrap);
			holder.widthdrawalsNum = (TextView) convertView
					.findViewById(R.id.widthdrawalsNum);
			holder.widthdrawalsStatuView = (TextView) convertView
					.findViewById(R.id.widthdrawalsStatuView);
			holder.sxfNum = (TextView) convertView
					.findViewById(R.id.sxfNum);
			holder.recordCateIcon = (CircularImageView) convertView
					.findViewById(R.id.recordCateIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			// Each field is set only when its view exists and its value is non-null and not the
			// empty string. The empty-string prefix turns numbers or other objects into text, e.g.
			// 8.5 becomes "8.5".
			if (holder.recordCateName != null
					&& list.get(position).get("recordCateName") != null
					&& !list.get(position).get("recordCateName").equals("")) {
				holder.recordCateName.setText(""
						+ list.get(position).get("recordCateName"));
			}
			if (holder.widthdrawalsStatuView != null
					&& list.get(position).get("widthdrawalsStatuView") != null
					&& !list.get(position).get("widthdrawalsStatuView").equals("")) {
				holder.widthdrawalsStatuView.setText(""
						+ list.get(position).get("widthdrawalsStatuView"));
			}
			if (holder.widthdrawalsDetails != null
					&& list.get(position).get("widthdrawalsDetails") != null
					&& !list.get(position).get("widthdrawalsDetails").equals("")) {
				holder.widthdrawalsDetails.setText(""
						+ list.get(position).get("widthdrawalsDetails"));
			}
			if (holder.widthdrawalsTimeWrap != null
					&& list.get(position).get("widthdrawalsTimeWrap") != null
					&& !list.get(position).get("widthdrawalsTimeWrap").equals("")) {
				holder.widthdrawalsTimeWrap.setText(""
						+ list.get(position).get("widthdrawalsTimeWrap"));
			}
			if (holder.widthdrawalsNum != null
					&& list.get(position).get("widthdrawalsNum") != null
					&& !list.get(position).get("widthdrawalsNum").equals("")) {
				holder.widthdrawalsNum.setText(""
						+ list.get(position).get("widthdrawalsNum"));
			}
			if (holder.sxfNum != null
					&& list.get(position).get("sxfNum") != null
					&& !list.get(position).get("sxfNum").equals("")) {
				holder.sxfNum.setText(""
						+ list.get(position).get("sxfNum"));
			}
			if (holder.recordCateIcon != null
					&& list.get(position).get("recordCateIcon") != null
					&& !list.get(position).get("recordCateIcon").equals("")) {
				// The icon code is parsed from its string form, so both "2" and the Integer 2
				// work, while a non-numeric value such as "bank" throws NumberFormatException.
				int x = Integer.parseInt(list.get(position).get("recordCateIcon").toString());
				if(x==1){ //银行卡提现
					holder.recordCateIcon.setImageResource(R.mipmap.card_with_drawals_icon);
				}else if(x==2){//微信提现
					holder.recordCateIcon.setImageResource(R.mipmap.wx_icon);
				}else{
					// Any code other than 1 or 2, e.g. 3 or 0, falls through to the zfb icon.
					holder.recordCateIcon.setImageResource(R.mipmap.zfb_icon);
				}
			}
		}
		return convertView;
	}

	class ViewHolder { // 自定义控件集合
		TextView recordCateName;
		TextView widthdrawalsStatuView;
		TextView widthdrawalsDetails;
		TextView widthdrawalsTimeWrap;
		TextView widthdrawalsNum;
		TextView sxfNum;
		CircularImageView recordCateIcon;
	}
}
