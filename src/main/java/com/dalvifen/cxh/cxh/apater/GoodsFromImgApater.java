/*
 * Shows one full-width image per row for a list of maps, reading each image path from the
 * "goodsImg" key. getView reuses the recycled row when there is one and otherwise builds an
 * ImageView itself. It then loads the image through the shared ImageLoader from the baseUrl string
 * resource followed by the stored path.
 */
package com.dalvifen.cxh.cxh.apater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvifen.cxh.cxh.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：商品详情图片apater，每行一张图片
 */
public class GoodsFromImgApater extends BaseAdapter {
    /**
     * Read on every getCount and getView call, so the row count follows the list's current size.
     */
    public ArrayList<HashMap<String, Object>> list;
    private Context context;

    public GoodsFromImgApater(Context context, ArrayList<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView goodsImg = (ImageView) convertView;
        if (goodsImg == null) {
            //图片占满宽度，高度按比例
            goodsImg = new ImageView(context);
            goodsImg.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            goodsImg.setAdjustViewBounds(true);
            goodsImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Rows without a path skip the load call.
        if (list.get(position).get("goodsImg") != null) {
            ImageLoader.getInstance().displayImage(context.getResources().getString(R.string.baseUrl) + list.get(position).get("goodsImg"), goodsImg);
        }
        return goodsImg;
    }
}
