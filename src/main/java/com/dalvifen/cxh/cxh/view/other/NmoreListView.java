/*
 * ListView that measures to the full height of all its rows, instead of showing a window of them
 * and scrolling.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述：放在滚动视图里的ListView，显示全部行不再自己滚动
 */
public class NmoreListView extends ListView {

    public NmoreListView(Context context) {
        super(context);
    }

    public NmoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting Integer.MAX_VALUE right by two keeps the size within the bits a MeasureSpec has
        // beside its two mode bits. AT_MOST then lets the list grow to its full content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
