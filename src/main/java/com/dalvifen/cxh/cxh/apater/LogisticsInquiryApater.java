/*
 * Feeds a list view of logistics tracking steps, one string-keyed map per row, in the same way as
 * the hot goods adapter. getView reuses rows through a tagged ViewHolder and binds the time and
 * address text from each map. The first row is styled as the current step, with the main color on
 * its vertical border and the dot_border drawable on its dot, while every later row uses the hint
 * color and dot_border_2.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 物流查询apater
 */
@SuppressLint("InflateParams")
public class LogisticsInquiryApater extends BaseAdapter {
    private LayoutInflater mInflater;
    public ArrayList<HashMap<String, Object>> list;
    public Bundle bundle;
    private Context context;
    /*
     adapter的构造器
     */
    public LogisticsInquiryApater(Context context,
                          ArrayList<HashMap<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list=list;
        this.context=context;
    }
    @Override
    public int getCount() {
        // Reads the list size with no null check, so the list must be set before the view asks for
        // a count.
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

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_logintics_item, null);
            holder.timeWrap = (TextView) convertView.findViewById(R.id.timeWrap);
            holder.addressWrap = (TextView) convertView.findViewById(R.id.addressWrap);
            // Setting the tag before the last two lookups still works, because the tag refers to
            // the same holder object that is filled in afterwards.
            convertView.setTag(holder);
            holder.shuBorder=convertView.findViewById(R.id.shuBorder);
            holder.dotWrap=convertView.findViewById(R.id.dotWrap);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            // Text is written only for non-null, non-empty values, so a missing value keeps a
            // recycled row's earlier text.
            if (holder.timeWrap != null&&list.get(position).get("timeWrap") != null&&!list.get(position).get("timeWrap").equals("")){
                holder.timeWrap.setText(""+list.get(position).get("timeWrap"));
            }
            if (holder.addressWrap != null&&list.get(position).get("addressWrap") != null&&!list.get(position).get("addressWrap").equals("")){
                holder.addressWrap.setText(""+list.get(position).get("addressWrap"));
            }
            if (holder.shuBorder != null){
                // Both branches always set a color, so a recycled row that was once row 0 gets its
                // highlight replaced when shown at a later position.
                if(position==0){
                    holder.shuBorder.setBackgroundColor(ContextCompat.getColor(context,R.color.mainColor));
                }else{
                    holder.shuBorder.setBackgroundColor(ContextCompat.getColor(context,R.color.hintFontColor));
                }
            }

            if (holder.dotWrap != null){
                // The dot follows the same rule as the border: only position 0 gets dot_border,
                // which keeps the top step visually distinct.
                if(position==0){
                    holder.dotWrap.setBackgroundResource(R.drawable.dot_border);
                }else{
                    holder.dotWrap.setBackgroundResource(R.drawable.dot_border_2);
                }
            }

        }
        return convertView;
    }

    class ViewHolder {
        //时间
        TextView timeWrap;
        //地址
        TextView addressWrap;
        //竖border
        View shuBorder;
        //圆点
        View dotWrap;


    }
}
