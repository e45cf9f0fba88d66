/*
 * GridView that measures to the full height of all its cells, so it can sit inside a scrolling
 * parent without scrolling by itself.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 描述：放在滚动视图里的GridView，显示全部格子不再自己滚动
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the huge limit is shifted right by
        // two to fit. AT_MOST with that limit lets the grid take its whole content height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
