/*
 * Binds product rows for a goods list: image, name, price, unit, sales, rating, details text and
 * an optional delete icon, all read from the row's HashMap under keys named after the views. When
 * the row has a free-shipping text, it is appended to the name and styled as a rounded, resized
 * badge. Images load through Universal Image Loader from the baseUrl string resource plus the
 * row's path, with a default icon otherwise. A delete click casts the context to
 * GoodsCollectionActivity and passes it the row position, so this adapter only supports delete
 * rows inside that activity.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.member.GoodsCollectionActivity;
import com.dalvifen.cxh.cxh.view.other.RoundedBackgroundSpan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品列表的Adapter
 */
@SuppressLint("InflateParams")
public class GoodsListApater extends BaseAdapter {
    /**
     * Row data; getCount reads its size directly, so it must not be null while the adapter is
     * attached.
     */
    public ArrayList<HashMap<String, Object>> list;
    private LayoutInflater mInflater;
    private Context context;
    public Bundle bundle;

    public GoodsListApater(Context context,
                           ArrayList<HashMap<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);//得到一个LayoutInfalter对象用来导入布局
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed only by position into list, so getItem and getItemId carry no data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_goodslist_item, null);

            holder.goodsImg = (ImageView) convertView.findViewById(R.id.goodsImg);
            holder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.goodsPrice);
            holder.specifications = (TextView) convertView.findViewById(R.id.specifications);
            holder.salesVolumeWrap = (TextView) convertView.findViewById(R.id.salesVolumeWrap);
            holder.praiseRate = (TextView) convertView.findViewById(R.id.praiseRate);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
            holder.openDetailsWrap = (TextView) convertView.findViewById(R.id.openDetailsWrap);
            holder.freeShippingWrap = (TextView) convertView.findViewById(R.id.freeShippingWrap);

            convertView
                    .setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }
        if (list != null) {
            // A name counts as present when it is non-null and not the empty String.
            if (holder.goodsName != null && list.get(position).get("goodsName") != null && !list.get(position).get("goodsName").equals("")) {
                String name = "" + list.get(position).get("goodsName");
                // The badge text is appended to the name, so both share one TextView.
                if (list.get(position).get("freeShippingWrap") != null && !list.get(position).get("freeShippingWrap").equals("")) {
                    String freeShipping = "" + list.get(position).get("freeShippingWrap");
                    // Only the appended part is styled: for a name of length 5 and a badge of
                    // length 2, both spans cover indices 5 to 7.
                    int startLen = name.length();
                    int endLen = (name + freeShipping).length();
                    SpannableStringBuilder style = new SpannableStringBuilder(name + freeShipping);
                    //改变文字背景颜色
                    style.setSpan(new RoundedBackgroundSpan(ContextCompat.getColor(context, R.color.color_red), ContextCompat.getColor(context, R.color.white)),
                            startLen, endLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //改变字体大小
                    style.setSpan(new AbsoluteSizeSpan(30), startLen, endLen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // The two flags differ only in how the size span grows with text inserted at
                    // its end, and nothing is inserted after setText.
                    holder.goodsName.setText(style);
                } else {
                    holder.goodsName.setText(name);
                }
            } else if (holder.goodsName != null) {
                // A missing name clears the text, so a recycled row does not keep the previous
                // product's name.
                holder.goodsName.setText("");
            }
            if (holder.goodsPrice != null && list.get(position).get("goodsPrice") != null && !list.get(position).get("goodsPrice").equals("")) {
                holder.goodsPrice.setText("" + list.get(position).get("goodsPrice"));
            }
            if (holder.specifications != null && list.get(position).get("specifications") != null && !list.get(position).get("specifications").equals("")) {
                holder.specifications.setText("" + list.get(position).get("specifications"));
            }
            if (holder.salesVolumeWrap != null && list.get(position).get("salesVolumeWrap") != null && !list.get(position).get("salesVolumeWrap").equals("")) {
                holder.salesVolumeWrap.setText("" + list.get(position).get("salesVolumeWrap"));
            }
            if (holder.openDetailsWrap != null && list.get(position).get("openDetailsWrap") != null && !list.get(position).get("openDetailsWrap").equals("")) {
                holder.openDetailsWrap.setText("" + list.get(position).get("openDetailsWrap"));
            }
            if (holder.praiseRate != null && list.get(position).get("praiseRate") != null && !list.get(position).get("praiseRate").equals("")) {
                holder.praiseRate.setText("" + list.get(position).get("praiseRate"));
            }
            if (holder.goodsImg != null && list.get(position).get("goodsImg") != null && !list.get(position).get("goodsImg").equals("")) {
                // The stored image value is treated as a path and appended to the baseUrl resource
                // string.
                ImageLoader.getInstance().displayImage(context.getResources().getString(R.string.baseUrl) + list.get(position).get("goodsImg"), holder.goodsImg);
            } else if (holder.goodsImg != null) {
                // The default icon replaces any image left on a recycled row.
                holder.goodsImg.setImageResource(R.mipmap.default_icon);
            }
            if (holder.deleteImg != null && list.get(position).get("deleteImg") != null && !list.get(position).get("deleteImg").equals("")) {
                holder.deleteImg.setVisibility(View.VISIBLE);
                // The tag holds the current position, so a recycled view's listener acts on the
                // row it shows now.
                holder.deleteImg.setTag(position);
                holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int item = Integer.parseInt(v.getTag().toString());
                        // The context must be a GoodsCollectionActivity, or the cast throws
                        // ClassCastException on click.
                        GoodsCollectionActivity ca = (GoodsCollectionActivity) context;
                        ca.DeleteCollGoodPopuwindow(item);
                    }
                });
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView goodsImg;
        TextView goodsName;
        TextView goodsPrice;
        TextView specifications;
        TextView salesVolumeWrap;
        TextView praiseRate;
        ImageView deleteImg;
        TextView openDetailsWrap;
        TextView freeShippingWrap;
    }
}
