/*
 * Shows a list of delivery addresses and handles editing, deleting and choosing the default one.
 * Each row reads its text from a map in list, and addresslist holds the matching AddressEntity at
 * the same index, so both must stay the same length and order. Edit taps open AddAddressActivity
 * with that entity. Delete taps show a loading dialog, then post the address id on a background
 * thread. The thread hands the outcome to deleteHandler on the main thread, which updates both
 * lists and closes the dialog.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.order.AddAddressActivity;
import com.dalvifen.cxh.cxh.activity.order.AddressManagementActivity;
import com.dalvifen.cxh.cxh.entity.AddressEntity;
import com.dalvifen.cxh.cxh.entity.ResultVo;
import com.dalvifen.cxh.cxh.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("InflateParams")
public class AddressListApater extends BaseAdapter {

	/** 列表数据 */
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * Never assigned in this class.
	 */
	public Bundle bundle;
	private LayoutInflater mInflater;
	private Context context;
	LinkedList<AddressEntity> addresslist;
	private ListView listView;
	/**
	 * Index of the row from the latest delete tap, which the background thread and deleteHandler
	 * both read when they run later.
	 */
	private int deleteItems;
	/**
	 * Parsed reply of the latest delete request, written on the background thread and checked
	 * there before posting to deleteHandler.
	 */
	private ResultVo rvo;
	/**
	 * Loading dialog set by getMask before each delete and dismissed by deleteHandler, so getMask
	 * must run first.
	 */
	private Dialog dialog;

	public AddressListApater(Context context, ArrayList<HashMap<String, Object>> list,
			LinkedList<AddressEntity> addresslist, ListView listView) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.addresslist = addresslist;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read by index from list and addresslist directly, so this and getItemId return
		// no real value.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_address_item, null);
			holder.isDefaultImg = (ImageView) convertView.findViewById(R.id.isDefaultImg);
			holder.consigneeNameWrap = (TextView) convertView.findViewById(R.id.consigneeNameWrap);
			holder.tellWrap = (TextView) convertView.findViewById(R.id.tellWrap);
			holder.detailedAddress = (TextView) convertView.findViewById(R.id.detailedAddress);
			holder.editWrap = (TextView) convertView.findViewById(R.id.editWrap);
			holder.deleteWrap = (TextView) convertView.findViewById(R.id.deleteWrap);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A text view is only set when its value is non-null and non-empty, so a reused row keeps
		// the previous row's text for an empty field.
		if (list != null) {
			if (holder.consigneeNameWrap != null && list.get(position).get("consigneeNameWrap") != null
					&& !list.get(position).get("consigneeNameWrap").equals("")) {
				holder.consigneeNameWrap.setText("" + list.get(position).get("consigneeNameWrap"));
			}
			if (holder.tellWrap != null && list.get(position).get("tellWrap") != null
					&& !list.get(position).get("tellWrap").equals("")) {
				holder.tellWrap.setText("" + list.get(position).get("tellWrap"));
			}
			if (holder.detailedAddress != null && list.get(position).get("detailedAddress") != null
					&& !list.get(position).get("detailedAddress").equals("")) {
				holder.detailedAddress.setText("" + list.get(position).get("detailedAddress"));
			}
			if (holder.editWrap != null) {
				// The row position is stored as the view's tag, and the click handler parses it
				// back to find the entity in addresslist.
				holder.editWrap.setTag(position);
				holder.editWrap.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							int items = Integer.parseInt(v.getTag().toString());
							Intent it = new Intent().setClass(context, AddAddressActivity.class);
							it.putExtra("address", addresslist.get(items));
							context.startActivity(it);
						}
					}
				});
			}
			if (holder.deleteWrap != null) {
				holder.deleteWrap.setTag(position);
				holder.deleteWrap.setOnClickListener(new View.OnClickListener() {

					/**
					 * 删除此项收货地址
					 */
					@Override
					public void onClick(View v) {

						if (v.getTag() != null) {
							// The index is kept in a field because the request thread and the
							// result handler run after this click returns.
							deleteItems = Integer.parseInt(v.getTag().toString());
							getMask();
							deleteAddress();
						}
					}
				});
			}
			if (holder.isDefaultImg != null && list.get(position).get("isDefaultImg") != null
					&& !list.get(position).get("isDefaultImg").equals("")) {
				// The stored value is a drawable resource id, kept as an object in the map, so it
				// is turned into a string and parsed as an int.
				holder.isDefaultImg.setImageResource(Integer.parseInt(list.get(position).get("isDefaultImg") + ""));
				holder.isDefaultImg.setTag(position);
				holder.isDefaultImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The context must be an AddressManagementActivity, because it is cast to
						// one here to report which row became the default.
						int item = Integer.parseInt(v.getTag() + "");
						((AddressManagementActivity) context).updateDetailsToService(item);
					}
				});
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView isDefaultImg;
		TextView consigneeNameWrap;
		TextView tellWrap;
		TextView detailedAddress;
		TextView editWrap;
		TextView deleteWrap;
	}

	private void deleteAddress() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Cleared so a reply from an earlier delete cannot decide this one's outcome.
				rvo = null;

				LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				URLEncodedUtils.format(params, "UTF-8");
				HttpClient httpClient = new DefaultHttpClient();

				// The server identifies the address only by its shipaddressId, taken from the
				// entity at the tapped index.
				params.add(new BasicNameValuePair("shipaddressId",
						addresslist.get(deleteItems).getShipaddressId() + ""));

				HttpPost postMethod = new HttpPost(context.getResources().getString(R.string.baseUrl)
						+ "shipaddress/deleteAddress?");

				try {
					postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					HttpResponse response = httpClient.execute(postMethod);
					// A non-200 status leaves rvo null, which is later reported as code 404.
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response.getEntity());
						Gson gson = new Gson();
						rvo = gson.fromJson(strResult, ResultVo.class);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// For example, a body of {"success":"fail"} gives code 2 and a failure toast,
				// while a network exception or an unparsable reply gives 404 and the no-network
				// toast.
				if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("success")) {
					msg.what = 1;
				} else if (rvo != null && rvo.getSuccess() != null && rvo.getSuccess().equals("fail")) {
					msg.what = 2;
				} else {
					msg.what = 404;
				}
				// Posting to the handler moves the list and view changes back onto the main
				// thread, where the handler was created.
				deleteHandler.sendMessage(msg);
			}
		}).start();
	}

	// 处理删除结果：1 成功，2 失败，其他为网络异常
	private Handler deleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The same index is removed from both lists to keep them aligned for later edit
				// and delete taps.
				list.remove(deleteItems);
				addresslist.remove(deleteItems);
				notifyDataSetChanged();
				// Once no addresses remain, the list view is hidden.
				if (list.size() == 0 && addresslist.size() == 0) {
					listView.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				Toast.makeText(context, "删除地址失败", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.noNet), Toast.LENGTH_LONG).show();
			}
			// The dialog is dismissed on every outcome, so the loading mask is always closed.
			dialog.dismiss();
		}
	};

	public void getMask() {
		// The dialog is the element at index 1 of what Util.getMask returns for the loading
		// layout.
		dialog = (Dialog) Util.getMask(context, R.layout.layout_loading).get(1);
	}

}
