package com.dalvifen.cxh.cxh.view.wheel;

/**
 * 选着器集合适配器接口.
 */
public interface WheelAdapter {
    /**
     * Gets items count 数目
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by its index.
     *
     * @param index the item index
     * @return the wheel item text or null if index is incorrect
     */
    String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     *  获取Item最大长度.用于确定转轮的宽度.
     * If -1 is returned there will be used the default wheel width.
     *
     * @return the maximum item length or -1
     */
    int getMaximumLength();
}
