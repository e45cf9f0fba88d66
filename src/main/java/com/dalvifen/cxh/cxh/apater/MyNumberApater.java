/*
 * Binds each row of a list of string-keyed maps to the shared item layout, filling three text
 * fields and showing action buttons according to the row's numeric "state" value. getView inflates
 * the layout only when no recycled view is supplied and caches the looked-up TextViews in a
 * ViewHolder stored as the view's tag, so later calls reuse them. Each button stores its row index
 * as its tag, and its click handler reads it back, casts the constructor's Context to
 * MyNumberActivity, and either calls that activity's methods or reads the activity's own list to
 * start another screen. The Context passed in must therefore be a MyNumberActivity for any click
 * to work.
 */
package com.dalvifen.cxh.cxh.apater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.activity.express.MyNumberActivity;
import com.dalvifen.cxh.cxh.activity.express.NumberDetailsActivity;
import com.dalvifen.cxh.cxh.activity.order.LogisticsInquiryActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的单号apater
 */
@SuppressLint("InflateParams")
public class MyNumberApater extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Row data read by getCount and getView; each map holds display text under "numberWrap",
     * "numberStateWrap" and "createTimeWrap", and a numeric string under "state". Click handlers
     * index activity.list, not this list, so both must keep the same row order.
     */
    public ArrayList<HashMap<String, Object>> list;
    public Bundle bundle;
    /**
     * Kept so click handlers can cast it to MyNumberActivity and start activities from it.
     */
    private Context context;
    /*
     adapter的构造器
     */
    public MyNumberApater(Context context,
                          ArrayList<HashMap<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list=list;
        this.context=context;
    }
    @Override
    public int getCount() {
        // The list must be non-null here: size() is called on it directly.
        return list.size();
    }

    @Override
    public Object getItem(int position){
        // Rows are not exposed through the adapter: every item lookup yields null and every id is
        // 0.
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

        // A non-null convertView is a recycled row that already carries its ViewHolder, so only
        // the first pass per view pays for inflation and findViewById.
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means layout_* attributes on the item's root element
            // are not applied.
            convertView = mInflater.inflate(R.layout.layout_mynumber_item, null);
            holder.numberWrap = (TextView) convertView.findViewById(R.id.numberWrap);
            holder.numberStateWrap = (TextView) convertView.findViewById(R.id.numberStateWrap);
            holder.createTimeWrap = (TextView) convertView.findViewById(R.id.createTimeWrap);
            holder.QRCodeWrap = (TextView) convertView.findViewById(R.id.QRCodeWrap);
            holder.activationWrap = (TextView) convertView.findViewById(R.id.activationWrap);
            holder.logisticsWrap = (TextView) convertView.findViewById(R.id.logisticsWrap);
            holder.numberDetailsWrap = (TextView) convertView.findViewById(R.id.numberDetailsWrap);
            holder.deleteWrap = (TextView) convertView.findViewById(R.id.deleteWrap);
            // Storing the holder as the tag is what lets the else branch below recover the cached
            // views.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text field is explicitly cleared when its value is null or "", because a recycled
        // view would otherwise still show the previous row's text.
        if (list != null) {
            //单号
            if (holder.numberWrap != null&&list.get(position).get("numberWrap") != null&&!list.get(position).get("numberWrap").equals("")){
                // Concatenating with "" turns any stored object into its string form.
                holder.numberWrap.setText(""+list.get(position).get("numberWrap"));
            }else if(holder.numberWrap!=null){
                holder.numberWrap.setText("");
            }
            //单号状态
            if(holder.numberStateWrap!=null&&list.get(position).get("numberStateWrap")!=null&&!list.get(position).get
                    ("numberStateWrap").equals("")){
                holder.numberStateWrap.setText(""+list.get(position).get("numberStateWrap"));
            }else if(holder.numberStateWrap!=null){
                holder.numberStateWrap.setText("");
            }
            //创建时间
            if(holder.createTimeWrap!=null&&list.get(position).get("createTimeWrap")!=null&&!list.get(position).get
                    ("createTimeWrap").equals("")){
                holder.createTimeWrap.setText(""+list.get(position).get("createTimeWrap"));
            }else if(holder.createTimeWrap!=null){
                holder.createTimeWrap.setText("");
            }
            // The details button is always shown; the position tag is read at click time, so the
            // handler follows the row this view was last bound to.
            if(holder.numberDetailsWrap!=null){
                holder.numberDetailsWrap.setVisibility(View.VISIBLE);
                holder.numberDetailsWrap.setTag(position);
                holder.numberDetailsWrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the row index, used against activity.list rather than this
                        // adapter's list.
                        int x=Integer.parseInt(v.getTag().toString());
                        MyNumberActivity activity=(MyNumberActivity)context;
                        Intent intent = new Intent().setClass(context, NumberDetailsActivity.class);
                        intent.putExtra("expressmailId",""+activity.list.get(x).getExpressmailId());
                        context.startActivity(intent);
                    }
                });
            }
            if(holder.QRCodeWrap!=null){
                // Unlike the checks below, this parse has no null or empty guard: a missing
                // "state" throws NullPointerException and a non-numeric one NumberFormatException.
                int state = Integer.parseInt(list.get(position).get("state").toString());
                // State 1 shows the QR and delete buttons, and states 2 and 4 show logistics; for
                // example "4" hides QR and delete and shows logistics.
                if(state==1){
                    holder.QRCodeWrap.setVisibility(View.VISIBLE);
                    holder.QRCodeWrap.setTag(position);
                    holder.QRCodeWrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position=Integer.parseInt(v.getTag().toString());
                            MyNumberActivity activity=(MyNumberActivity)context;
                            activity.getQRCodePopuwindow(position);
                        }
                    });
                }else{
                    // Hiding explicitly matters because a recycled row may have had this button
                    // visible.
                    holder.QRCodeWrap.setVisibility(View.GONE);
                }

            }
            if(holder.logisticsWrap!=null&&list.get(position).get("state")!=null&&!list.get(position).get("state")
                    .equals("")){
                int state = Integer.parseInt(list.get(position).get("state").toString());
                if(state==2||state==4){
                    holder.logisticsWrap.setVisibility(View.VISIBLE);
                    holder.logisticsWrap.setTag(position);
                    holder.logisticsWrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position=Integer.parseInt(v.getTag().toString());
                            MyNumberActivity activity=(MyNumberActivity)context;
                            Intent intent = new Intent().setClass(context, LogisticsInquiryActivity.class);
                            // Passes the serial and express number of the clicked row, both taken
                            // from the activity's list.
                            intent.putExtra("codeNember",""+activity.list.get(position).getExpressmailSN());
                            intent.putExtra("expressNumber",""+activity.list.get(position).getExpressNo());
                            context.startActivity(intent);
                        }
                    });
                }else{
                    holder.logisticsWrap.setVisibility(View.GONE);
                }
            }
            if(holder.activationWrap!=null&&list.get(position).get("state")!=null&&!list.get(position).get("state")
                    .equals("")){

            }
            if(holder.deleteWrap!=null&&list.get(position).get("state")!=null&&!list.get(position).get
                    ("state").equals("")){
                int state = Integer.parseInt(list.get(position).get("state").toString());
                if(state==1){
                    holder.deleteWrap.setVisibility(View.VISIBLE);
                    holder.deleteWrap.setTag(position);
                    holder.deleteWrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position=Integer.parseInt(v.getTag().toString());
                            MyNumberActivity activity=(MyNumberActivity)context;
                            // Deletion is delegated to the activity with the row index; this
                            // adapter does not remove the row itself.
                            activity.deleteNumberFromService(position);
                        }
                    });
                }else{
                    holder.deleteWrap.setVisibility(View.GONE);
                }
            }
            if(holder.qsWrap!=null&&list.get(position).get("qsWrap")!=null&&!list.get(position).get("qsWrap").equals("")){
                holder.qsWrap.setVisibility(View.GONE);

            }
        }
        return convertView;
    }

    /**
     * Caches one row's TextViews so getView can skip findViewById on recycled views.
     */
    class ViewHolder {
        //单号
        TextView numberWrap;
        //单号状态
        TextView numberStateWrap;
        //创建日期
        TextView createTimeWrap;
        //生成二维码
        TextView QRCodeWrap;
        //激活编码
        TextView activationWrap;
        //物流查询
        TextView logisticsWrap;
        //查看单号详情
        TextView numberDetailsWrap;
        //删除单号
        TextView deleteWrap;
        TextView qsWrap;
    }
}
