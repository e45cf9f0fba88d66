/*
 * Adapts a list of string-keyed maps into review rows showing a nickname, the review text, a time
 * and a star-rating image. getView reuses recycled row views through a ViewHolder kept in the
 * view's tag, then copies each non-empty text field into its TextView. The "starNum" value is
 * parsed as an integer and mapped to one of five star drawables. Missing or empty values leave the
 * reused row's previous content in place.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品评价apater
 */
@SuppressLint("InflateParams")
public class GoodsComApater extends BaseAdapter {
    /**
     * Each map is one review row; getCount reads its size directly, so it must be non-null before
     * the adapter view asks for the count.
     */
    public ArrayList<HashMap<String, Object>> list;
    private LayoutInflater mInflater;
    private Context context;
    public Bundle bundle;

    public GoodsComApater(Context context,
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means a fresh row: the layout is inflated and its four child views
        // are looked up once and cached in the holder.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_com_item, null);

            holder.starNum = (ImageView) convertView.findViewById(R.id.starNum);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            holder.comConWrap = (TextView) convertView.findViewById(R.id.comConWrap);
            holder.timeWrap = (TextView) convertView.findViewById(R.id.timeWrap);

            convertView
                    .setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }
        // Each field is set only when its view exists and its value is non-null and not the empty
        // String; "" + value converts any object to text.
        if (list != null) {
            if (holder.nickName != null && list.get(position).get("nickName") != null && !list.get(position).get("nickName").equals("")) {
                holder.nickName.setText("" + list.get(position).get("nickName"));
            }
            if (holder.comConWrap != null && list.get(position).get("comConWrap") != null && !list.get(position).get("comConWrap").equals("")) {
                holder.comConWrap.setText("" + list.get(position).get("comConWrap"));
            }
            if (holder.timeWrap != null && list.get(position).get("timeWrap") != null && !list.get(position).get("timeWrap").equals("")) {
                holder.timeWrap.setText("" + list.get(position).get("timeWrap"));
            }
            if (holder.starNum != null && list.get(position).get("starNum") != null && !list.get(position).get("starNum").equals("")) {
                // The value is turned into text and then parsed, so both the Integer 3 and the
                // String "3" select star_3_icon. Text that is not a plain integer, such as " 3" or
                // "3.5", makes Integer.parseInt throw NumberFormatException.
                switch (Integer.parseInt(list.get(position).get("starNum").toString())) {
                    case 1:
                        holder.starNum.setImageResource(R.mipmap.star_1_icon);
                        break;
                    case 2:
                        holder.starNum.setImageResource(R.mipmap.star_2_icon);
                        break;
                    case 3:
                        holder.starNum.setImageResource(R.mipmap.star_3_icon);
                        break;
                    case 4:
                        holder.starNum.setImageResource(R.mipmap.star_4_icon);
                        break;
                    case 5:
                        holder.starNum.setImageResource(R.mipmap.star_5_icon);
                        break;
                    // Ratings outside 1 to 5 set no image, so the view keeps whatever it showed
                    // from its layout or from a previous row.
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView starNum;
        TextView nickName;
        TextView comConWrap;
        TextView timeWrap;
    }
}
