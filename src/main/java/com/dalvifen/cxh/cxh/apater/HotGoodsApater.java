/*
 * Feeds a list view of hot-selling goods from a list of string-keyed maps, one map per row. The
 * constructor keeps the context and list, getCount reports the list size, and getView inflates or
 * reuses a row and binds the name, unit, price and image found in that row's map. A row's views
 * are looked up once and cached in a ViewHolder stored as the row's tag. getItem and getItemId
 * return fixed values, so callers cannot get row data through them.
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
import com.dalvifen.cxh.cxh.view.other.RoundedBackgroundSpan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 热卖商品apater
 */
@SuppressLint("InflateParams")
public class HotGoodsApater extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Read directly on every getCount and getView call, so changes to it show only after the
     * adapter is asked to redraw.
     */
    public ArrayList<HashMap<String, Object>> list;
    public Bundle bundle;
    /**
     * Used to resolve colors and the base URL resource while binding rows.
     */
    private Context context;

    /*
    adapter的构造器
     */
    public HotGoodsApater(Context context,
                          ArrayList<HashMap<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list=list;
        this.context=context;
    }

    @Override
    public int getCount() {
        // Dereferences list with no null check, so the list must be set before the view asks for a
        // count.
        return list.size();
    }

    @Override
    public Object getItem(int position){
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * position：当前Item项行数 convertView：显示Item的view ViewGroup parent：view
     * 将xml中定义的布局解析出来的父布局
     *
     * @see android.widget.Adapter#getView(int,
     * android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflation and lookups happen only for new rows; a recycled convertView already carries
        // its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_hotlist_item, null);
            holder.hotGoodsImg = (ImageView) convertView.findViewById(R.id.hotGoodsImg);
            holder.hotGoodsName = (TextView) convertView.findViewById(R.id.hotGoodsName);
            holder.hotGoodsPrice = (TextView) convertView.findViewById(R.id.hotGoodsPrice);
            holder.goodsUnti = (TextView) convertView.findViewById(R.id.goodsUnti);
            holder.freeShippingWrap = (TextView) convertView.findViewById(R.id.freeShippingWrap);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            // Each field is written only when its map value is non-null and not the empty string,
            // so a missing value leaves whatever a recycled row last showed.
            if (holder.hotGoodsName != null&&list.get(position).get("hotGoodsName")!=null&&!list.get(position).get("hotGoodsName").equals("")) {
                String goodsName=""+list.get(position).get("hotGoodsName");
                if(list.get(position).get("freeShippingWrap")!=null&&!list.get(position).get("freeShippingWrap").equals("")){
                    String freeShipping=""+list.get(position).get("freeShippingWrap");
                    // The suffix span covers only the appended text: for name "Tea" and suffix
                    // "Free" the combined text is "TeaFree", start 3 and end 7.
                    int xsF_start = goodsName.length(),xsF_end = (goodsName+freeShipping).length();
                    SpannableStringBuilder spanner_xsF = new SpannableStringBuilder(goodsName+freeShipping);
                    // Draws the suffix with a rounded background built from the red and white
                    // color resources.
                    spanner_xsF.setSpan(new RoundedBackgroundSpan(ContextCompat.getColor(context,R.color.color_red),ContextCompat.getColor(context,R.color.white)),xsF_start,xsF_end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Sets the suffix size to 30 pixels, since AbsoluteSizeSpan without a dip flag
                    // measures in pixels.
                    spanner_xsF.setSpan(new AbsoluteSizeSpan(30),xsF_start,xsF_end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.hotGoodsName.setText(spanner_xsF);
                }else{
                    holder.hotGoodsName.setText(""+goodsName);
                }
            }
            if(holder.goodsUnti!=null&&list.get(position).get("goodsUnti")!=null&&!list.get(position).get("goodsUnti").equals("")){
                holder.goodsUnti.setText(""+list.get(position).get("goodsUnti"));
            }
            if(holder.hotGoodsPrice!=null&&list.get(position).get("hotGoodsPrice")!=null&&!list.get(position).get("hotGoodsPrice").equals("")){
                holder.hotGoodsPrice.setText(""+list.get(position).get("hotGoodsPrice"));
            }
            if (holder.hotGoodsImg != null&&list.get(position).get("hotGoodsImg") != null&&!list.get(position).get("hotGoodsImg").equals("")) {
                // The image view's tag holds the path it last loaded, so a reused row that already
                // shows this path skips a new load.
                if(holder.hotGoodsImg.getTag() == null||!holder.hotGoodsImg.getTag().equals(list
                        .get(position).get("hotGoodsImg"))){
                    // The full URL is the baseUrl string resource followed by the relative path
                    // from the map.
                    ImageLoader.getInstance().displayImage(context.getResources().getString(R.string.baseUrl)+list.get(position).get("hotGoodsImg"),holder.hotGoodsImg);
                    holder.hotGoodsImg.setTag(list
                            .get(position).get("hotGoodsImg"));
                }
            }

        }
        return convertView;
    }

    class ViewHolder {
        TextView hotGoodsName;
        TextView hotGoodsPrice;
        ImageView hotGoodsImg;
        TextView goodsUnti;
        //包邮
        TextView freeShippingWrap;
    }
}
