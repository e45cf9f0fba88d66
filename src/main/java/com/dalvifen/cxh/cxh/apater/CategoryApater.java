/*
 * Adapts a list of string-keyed maps into rows that each show a category name and an image.
 * getView reuses recycled row views through a ViewHolder kept in the view's tag, then fills the
 * name from "cateName" and the image from "cateImg". Fields that are missing or empty are skipped,
 * so a reused row keeps what it showed before.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.cxh.cxh.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类的Adapter
 */
@SuppressLint("InflateParams")
public class CategoryApater extends BaseAdapter {
    /**
     * Each map is one row; getCount reads its size directly, so it must be non-null before the
     * adapter view asks for the count.
     */
    public ArrayList<HashMap<String, Object>> list;
    private LayoutInflater mInflater;
    private Context context;
    public Bundle bundle;

    public CategoryApater(Context context,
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

        // A null convertView means no row is available for reuse, so the row is inflated and its
        // child lookups are cached once in a holder.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_category_item, null);

            holder.cateImg = (ImageView) convertView.findViewById(R.id.cateImg);
            holder.cateName = (TextView) convertView.findViewById(R.id.cateName);

            convertView
                    .setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }
        if (list != null) {
            // Values are compared with equals(""), so only an empty String counts as blank; "" +
            // value turns any other object into text through String.valueOf.
            if (holder.cateName != null && list.get(position).get("cateName") != null && !list.get(position).get("cateName").equals("")) {
                holder.cateName.setText("" + list.get(position).get("cateName"));
            }
            if (holder.cateImg != null && list.get(position).get("cateImg") != null && !list.get(position).get("cateImg").equals("")) {
                // The exact value "线下体验店" selects the bundled store icon instead of a download.
                if (list.get(position).get("cateImg").equals("线下体验店")) {
                    holder.cateImg.setImageResource(R.mipmap.store_icon);
                } else {
                    // Any other value is appended to the baseUrl string resource with no separator
                    // added: a baseUrl of B and a value of "img/1.png" give B + "img/1.png" as the
                    // image address.
                    ImageLoader.getInstance().displayImage(context.getResources().getString(R.string.baseUrl) + list.get(position).get("cateImg"), holder.cateImg);
                }
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView cateImg;
        TextView cateName;
    }
}
