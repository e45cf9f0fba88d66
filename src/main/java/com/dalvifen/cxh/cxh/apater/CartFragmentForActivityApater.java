/*
 * Binds each cart goods row for one store group of CartActivity from a list of string-valued maps,
 * and turns taps into calls back on that activity. getView fills a cached ViewHolder and tags each
 * clickable view with its row position. It also uses the "alreadyXj" and "kcbzWrap" flags to
 * decide which controls are shown and enabled. The click handlers do not read the map list; they
 * read the goods model from cf.cvo at index nowItem, so row positions must match the order of
 * getShoppingCarInfoGroupByStoreId() for that group. Bound select icons and delete buttons are
 * also kept in two lists, which updateDelectView walks to switch the rows between edit and normal
 * layouts.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.cart.CartActivity;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class CartFragmentForActivityApater extends BaseAdapter {
	@SuppressWarnings("unused")
	public Bundle bundle;
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * Index of this adapter's store group within cf.cvo; each click handler passes it as the first
	 * argument to the activity's update and delete calls.
	 */
	public int nowItem;
	private CartActivity cf;
	/**
	 * Both lists grow during getView and are never cleared in this class; updateDelectView pairs
	 * the delete button and the select icon that sit at the same index.
	 */
	private ArrayList<TextView> deleteViewList = new ArrayList<TextView>();
	private ArrayList<ImageView> seleteViewList = new ArrayList<ImageView>();

	private Context context;

	public CartFragmentForActivityApater(Context context,
			ArrayList<HashMap<String, Object>> list, CartActivity cf,int nowItem) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.cf = cf;
		this.nowItem = nowItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so nothing can look rows up through the
	 * adapter; the click handlers rely on view tags holding the position instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Caches a row's child views once per inflated row, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsPrice;
		TextView specifications;
		private TextView goodsNumWrap;
		private TextView plusWrap;
		private TextView reduceWrap;
		private ImageView allSelectImg;
		ImageView alreadyXj;
		ImageView kcbzWrap;
		private TextView deleteGoodsFromCart;
		private RelativeLayout cartGoodsItemWrap;

	}
	@SuppressLint({ "ViewHolder", "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up children only for a new row; a recycled convertView already
		// carries its holder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_cartlist_item,
					null);
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.goodsImg);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goodsPrice);
			holder.specifications = (TextView) convertView
					.findViewById(R.id.specifications);
			holder.goodsNumWrap = (TextView) convertView
					.findViewById(R.id.goodsNumWrap);
			holder.plusWrap = (TextView) convertView
					.findViewById(R.id.plusWrap);
			holder.reduceWrap = (TextView) convertView
					.findViewById(R.id.reduceWrap);
			holder.allSelectImg = (ImageView) convertView
					.findViewById(R.id.allSelectImg);
			holder.alreadyXj = (ImageView) convertView
					.findViewById(R.id.alreadyXj);
			holder.kcbzWrap = (ImageView) convertView
					.findViewById(R.id.kcbzWrap);
			holder.deleteGoodsFromCart = (TextView) convertView
					.findViewById(R.id.deleteGoodsFromCart);
			holder.cartGoodsItemWrap = (RelativeLayout) convertView
					.findViewById(R.id.cartGoodsItemWrap);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			// The select icon is bound only when the map has a non-empty "allSelectImg" value; the
			// value "1" shows the selected image and any other number shows the unselected one.
			if (holder.allSelectImg != null
					&& list.get(position).get("allSelectImg") != null
					&& !list.get(position).get("allSelectImg").equals("")) {
				// Added on every bind, so when a recycled row is bound again the same icon view is
				// appended to the list once more.
				seleteViewList.add(holder.allSelectImg);
				int tag = Integer.parseInt(list.get(position).get("allSelectImg")
						.toString());
				if (tag == 1) {
					holder.allSelectImg.setImageResource(R.mipmap.selected_icon);
				} else {
					holder.allSelectImg.setImageResource(R.mipmap.select_icon);
				}
				// The listener reads the position back from this tag, so a recycled view always
				// acts on the row it was last bound to.
				holder.allSelectImg.setTag(position);
				holder.allSelectImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the check state: a model value of 1 is sent to the activity as
						// 2, and anything else is sent as 1.
						int tag = Integer.parseInt("" + v.getTag().toString());
						if (cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(tag)
								.getCheckOrCance() == 1) {
							cf.updateGoodsCheckFromService(nowItem,2, tag);
						} else {
							cf.updateGoodsCheckFromService(nowItem,1, tag);
						}
					}
				});
				// The icon is enabled only when both flags are 1; for example, alreadyXj 1 with
				// kcbzWrap 2 disables it, as does any flag value of 2.
				int flag1 = Integer.parseInt(list.get(position).get("alreadyXj")
						.toString());
				int flag2 = Integer.parseInt(list.get(position).get("kcbzWrap")
						.toString());
				if (flag1 == 1 && flag2 == 1) {// 定义为可选
					holder.allSelectImg.setEnabled(true);
				} else if (flag1 == 1 && flag2 == 2) {// 定义为不可选
					holder.allSelectImg.setEnabled(false);
				} else if (flag1 == 2 && flag2 == 1) {// 定义为不可选
					holder.allSelectImg.setEnabled(false);
				} else if (flag1 == 2 && flag2 == 2) {// 定义为不可选
					holder.allSelectImg.setEnabled(false);
				}
			}
			// Shows the alreadyXj badge only when its flag is not 1, and disables the select icon
			// in that case as well, independent of the check above.
			if (holder.alreadyXj != null
					&& list.get(position).get("alreadyXj") != null) {
				int flag1 = Integer.parseInt(list.get(position).get("alreadyXj")
						.toString());
				if (flag1 == 1) {
					holder.alreadyXj.setVisibility(View.GONE);
				} else {
					holder.alreadyXj.setVisibility(View.VISIBLE);
					holder.allSelectImg.setEnabled(false);
				}
			}
			// Same rule for the stock badge: a kcbzWrap flag other than 1 shows the badge and
			// disables the select icon.
			if (holder.kcbzWrap != null
					&& list.get(position).get("kcbzWrap") != null) {
				int flag1 = Integer.parseInt(list.get(position).get("kcbzWrap")
						.toString());
				if (flag1 == 1) {
					holder.kcbzWrap.setVisibility(View.GONE);
				} else {
					holder.kcbzWrap.setVisibility(View.VISIBLE);
					holder.allSelectImg.setEnabled(false);
				}
			}

			// Names pass through Html.fromHtml, so markup in the value is rendered. A missing or
			// empty name clears the text, so a recycled row does not keep the previous name.
			if (holder.goodsName != null
					&& list.get(position).get("goodsName") != null
					&& !list.get(position).get("goodsName").equals("")) {
				holder.goodsName
						.setText(Html.fromHtml(""
								+ list.get(position).get("goodsName")));
			} else if (holder.goodsName != null) {
				holder.goodsName.setText("");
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
			// The quantity text is shown only for rows whose two flags are both 1; the plus and
			// minus controls below follow the same rule.
			if (holder.goodsNumWrap != null
					&& list.get(position).get("goodsNumWrap") != null
					&& !list.get(position).get("goodsNumWrap").equals("")) {
				int flag1 = Integer.parseInt(list.get(position).get("alreadyXj")
						.toString());
				int flag2 = Integer.parseInt(list.get(position).get("kcbzWrap")
						.toString());
				if (flag1 == 1 && flag2 == 1) {
					holder.goodsNumWrap.setVisibility(View.VISIBLE);
				} else {
					holder.goodsNumWrap.setVisibility(View.GONE);
				}
				holder.goodsNumWrap.setText(""
						+ list.get(position).get("goodsNumWrap"));
			}
			if (holder.plusWrap != null) {
				int flag1 = Integer.parseInt(list.get(position).get("alreadyXj")
						.toString());
				int flag2 = Integer.parseInt(list.get(position).get("kcbzWrap")
						.toString());
				if (flag1 == 1 && flag2 == 1) {
					holder.plusWrap.setVisibility(View.VISIBLE);
				} else {
					holder.plusWrap.setVisibility(View.GONE);
				}
				holder.plusWrap.setTag(position);
				holder.plusWrap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The increment is only tested locally. The service call with 1 is made
						// only when the count plus one stays within stock; for example, count 5
						// with stock 5 gives 6, so the stock toast is shown instead.
						int item = Integer.parseInt(v.getTag().toString());
						if (cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item) != null) {
							int goodsNowNum = cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item)
									.getGoodsCount();
							goodsNowNum++;
							if (goodsNowNum <= cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item)
									.getStock()) {
								cf.updateGoodsNumFromService(nowItem,1, item);
							} else {
								Toast.makeText(context, "商品数量不能超出库存",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
			if (holder.reduceWrap != null) {
				int flag1 = Integer.parseInt(list.get(position).get("alreadyXj")
						.toString());
				int flag2 = Integer.parseInt(list.get(position).get("kcbzWrap")
						.toString());
				if (flag1 == 1 && flag2 == 1) {
					holder.reduceWrap.setVisibility(View.VISIBLE);
				} else {
					holder.reduceWrap.setVisibility(View.GONE);
				}
				holder.reduceWrap.setTag(position);
				holder.reduceWrap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int item = Integer.parseInt(v.getTag().toString());
						if (cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item) != null) {
							int goodsNowNum = cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item)
									.getGoodsCount();
							// The lower bound depends on the sale type. Flag 1 needs a count above
							// 1, and flag 2 needs a count above getMemberPriceMiniCount(); for
							// example, a minimum of 10 with a count of 10 shows a toast. Any other
							// flag does nothing.
							if(cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item)
									.getRetailOrWholesaleFlag() == 1){//零售商品
								if (goodsNowNum > 1) {
									cf.updateGoodsNumFromService(nowItem,2, item);
								} else {
									Toast.makeText(context, "购买数量不能低于1",
											Toast.LENGTH_SHORT).show();
								}
							}else if(cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item)
									.getRetailOrWholesaleFlag() == 2){//批发
								if (goodsNowNum > cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item)
										.getMemberPriceMiniCount()) {
									cf.updateGoodsNumFromService(nowItem,2, item);
								} else {
									Toast.makeText(context, "购买数量不能低于最低限购数",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
			if (holder.goodsImg != null
					&& list.get(position).get("goodsImg") != null
					&& !list.get(position).get("goodsImg").equals("")) {
				// The image URL is the baseUrl string resource followed by the stored path.
				// Without a non-empty path, the image view keeps whatever it last showed.
				ImageLoader
						.getInstance()
						.displayImage(
								context.getResources().getString(
										R.string.baseUrl)
										+ list.get(position).get("goodsImg"),
								holder.goodsImg);
			}
			if (holder.deleteGoodsFromCart != null) {
				holder.deleteGoodsFromCart.setTag(position);
				// Recorded for updateDelectView; the position tag is the item index handed to
				// deleteGoodsFromService.
				deleteViewList.add(holder.deleteGoodsFromCart);
				holder.deleteGoodsFromCart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int item = Integer.parseInt(v.getTag().toString());
						if (cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId().get(item) != null) {
							cf.deleteGoodsFromService(nowItem,item);
						}
					}
				});
			}
			if (holder.cartGoodsItemWrap != null) {
				holder.cartGoodsItemWrap.setTag(position);
				holder.cartGoodsItemWrap
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int item = Integer.parseInt(v.getTag()
										.toString());
								// Opens goods details with the model's goods id as a string, and
								// marks the caller as the cart through the "activityCart" extra.
								if (cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()
										.get(item) != null) {
									Intent intent = new Intent()
											.setClass(context,
													GoodsDetailsActivity.class);
									intent.putExtra("goodsbasicInfoId", ""
											+ cf.cvo.get(nowItem).getShoppingCarInfoGroupByStoreId()
													.get(item)
													.getGoodsbasicInfoId());
									intent.putExtra("activityCart", "cart");
									context.startActivity(intent);
								}
							}
						});
			}

		}

		return convertView;
	}

	/**
	 * Switches every recorded row. Mode 1 shows the select icons and collapses the delete button
	 * to width 0. Mode 2 gives the button a fixed width of 150 pixels and hides the icons. Any
	 * other value only reapplies the current layout.
	 */
	public void updateDelectView(int tag) { // 编辑和完成
		for (int x = 0; x < deleteViewList.size(); x++) {
			ImageView img = seleteViewList.get(x);
			TextView deleteView = deleteViewList.get(x);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) deleteView
					.getLayoutParams();
			// Pins the height to the button's current measured height, so only the width changes.
			linearParams.height = deleteView.getHeight();
			if (tag == 1) {
				img.setVisibility(View.VISIBLE);
				linearParams.width = 0;
			} else if (tag == 2) {
				linearParams.width = 150;
				img.setVisibility(View.GONE);
			}
			deleteView.setLayoutParams(linearParams);
		}
	}

}
