package com.dalvifen.cxh.cxh.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 选着器集合适配器基类
 */
public interface WheelViewAdapter {

    /**
     * 获取项目数
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
     * 
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空的项目
     * 
     * @param convertView
     *        the old view to reuse if possible
     * @param parent
     *        the parent that this view will eventually be attached to
     * @return 填充了一个空单元视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据集改变 observer.
     * 
     * @param observer
     *        注册监听器
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据集改变observer
     * 
     * @param observer
     *        the注销的 observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
