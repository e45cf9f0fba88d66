/*
 * Renders a RecyclerView whose rows each hold two nested list views of hot goods. Each outer row
 * is a map whose "hotListOne" and "hotListTwo" entries carry lists of GoodsEntity.
 * onBindViewHolder turns each goods entity into a display map and hands those maps to a new
 * HotGoodsApater for the matching nested list. It also wires item clicks to open
 * GoodsDetailsActivity with the tapped goods' id. The click listeners capture the same goods list
 * that was rendered, so a tap indexes the entity shown at that spot.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.goods.GoodsDetailsActivity;
import com.dalvifen.cxh.cxh.entity.GoodsEntity;
import com.dalvifen.cxh.cxh.view.other.NmoreListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class NewIndexHotGoodsApadter extends RecyclerView.Adapter<NewIndexHotGoodsApadter.MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Outer rows: one RecyclerView item per map, read by position in onBindViewHolder and counted
     * by getItemCount.
     */
    public ArrayList<HashMap<String, Object>> list;
    private Context context;

    public NewIndexHotGoodsApadter(Context context, ArrayList<HashMap<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false resolves the layout's params against the
        // RecyclerView without adding the view, which RecyclerView attaches itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_index_hotgoods, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Skips the first nested list when the layout lacks it, or when the row's entry is missing
        // or an empty string; otherwise the entry is cast to a list of GoodsEntity.
        if (holder.hotListOne != null && list.get(position).get("hotListOne") != null && !list.get(position).get("hotListOne").equals("")) {

            ArrayList<GoodsEntity> goodsList = (ArrayList<GoodsEntity>) list
                    .get(position).get("hotListOne");

            if (goodsList != null && goodsList.size() > 0) {

                // Builds one display map per goods entity in goodsList order, so a nested-list
                // position maps straight back to the same index in goodsList.
                ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                for (int x = 0; x < goodsList.size(); x++) {

                    HashMap<String, Object> hs_2 = new HashMap<String, Object>();
                    hs_2.put("hotGoodsImg", "" + goodsList.get(x).getGoodPic());
                    hs_2.put("hotGoodsName", "" + goodsList.get(x).getGoodInfoName());
                    // Price and unit become display text, e.g. price 12.5 with unit "kg" gives
                    // "￥12.5" and "/kg".
                    hs_2.put("hotGoodsPrice", "￥" + goodsList.get(x).getGoodsPrice());
                    hs_2.put("goodsUnti", "/" + goodsList.get(x).getGoodUnit());
                    // A postage flag of 1 gives the plain free-shipping label. A flag of 2 gives a
                    // threshold label built from the specified amount, e.g. 99 yields "满99元包邮",
                    // and a null amount yields "满0元包邮". Any other value leaves "freeShippingWrap"
                    // unset.
                    if (goodsList.get(x).getWhetherExemptionFromPostage() == 1) {
                        hs_2.put("freeShippingWrap", "包邮");
                    } else if (goodsList.get(x).getWhetherExemptionFromPostage() == 2) {
                        if (goodsList.get(x).getSpecifiedAmountExemptionFromPostage() != null) {
                            hs_2.put("freeShippingWrap", "满" + goodsList.get(x).getSpecifiedAmountExemptionFromPostage() + "元包邮");
                        } else {
                            hs_2.put("freeShippingWrap", "满0元包邮");
                        }
                    }
                    data.add(hs_2);
                }

                // A fresh adapter is created on every bind, replacing whatever a recycled holder
                // previously showed in this nested list.
                HotGoodsApater ca_1 = new HotGoodsApater(context, data);
                holder.hotListOne.setAdapter(ca_1);

                holder.hotListOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent().setClass(view.getContext(), GoodsDetailsActivity.class);
                        intent.putExtra("goodsbasicInfoId", "" + goodsList.get(position).getGoodsbasicInfoId());
                        // The activity is started through the adapter's context, while the
                        // intent's target class is set using the clicked view's context.
                        context.startActivity(intent);
                    }

                });

            }
        }

        // Applies the same conversion and click wiring as the first nested list, this time to the
        // row's "hotListTwo" entry.
        if (holder.hotListTwo != null && list.get(position).get("hotListTwo") != null && !list.get(position).get("hotListTwo").equals("")) {

            ArrayList<GoodsEntity> goodsList = (ArrayList<GoodsEntity>) list
                    .get(position).get("hotListTwo");

            if (goodsList != null && goodsList.size() > 0) {

                ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
                for (int x = 0; x < goodsList.size(); x++) {

                    HashMap<String, Object> hs_2 = new HashMap<String, Object>();
                    hs_2.put("hotGoodsImg", "" + goodsList.get(x).getGoodPic());
                    hs_2.put("hotGoodsName", "" + goodsList.get(x).getGoodInfoName());
                    hs_2.put("hotGoodsPrice", "￥" + goodsList.get(x).getGoodsPrice());
                    hs_2.put("goodsUnti", "/" + goodsList.get(x).getGoodUnit());
                    if (goodsList.get(x).getWhetherExemptionFromPostage() == 1) {
                        hs_2.put("freeShippingWrap", "包邮");
                    } else if (goodsList.get(x).getWhetherExemptionFromPostage() == 2) {
                        if (goodsList.get(x).getSpecifiedAmountExemptionFromPostage() != null) {
                            hs_2.put("freeShippingWrap", "满" + goodsList.get(x).getSpecifiedAmountExemptionFromPostage() + "元包邮");
                        } else {
                            hs_2.put("freeShippingWrap", "满0元包邮");
                        }
                    }
                    data.add(hs_2);
                }

                HotGoodsApater ca_1 = new HotGoodsApater(context, data);
                holder.hotListTwo.setAdapter(ca_1);

                holder.hotListTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent().setClass(view.getContext(), GoodsDetailsActivity.class);
                        intent.putExtra("goodsbasicInfoId", "" + goodsList.get(position).getGoodsbasicInfoId());
                        context.startActivity(intent);
                    }

                });

            }

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up both nested lists once per inflated row. Either may be null if the layout lacks
     * that id, which onBindViewHolder checks before use.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        NmoreListView hotListOne;
        NmoreListView hotListTwo;

        public MyViewHolder(View convertView) {
            super(convertView);
            hotListOne = (NmoreListView) convertView
                    .findViewById(R.id.hotListOne);
            hotListTwo = (NmoreListView) convertView
                    .findViewById(R.id.hotListTwo);
        }
    }
}
