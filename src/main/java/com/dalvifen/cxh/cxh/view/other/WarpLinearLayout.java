/*
 * Flow layout that places children left to right and starts a new row when the next child would
 * pass the right padding. onMeasure and onLayout share one pass through layoutChildren: measuring
 * only sums the height, and layout also positions each child.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述：自动换行的布局，子视图从左往右排，一行放不下就换到下一行
 */
public class WarpLinearLayout extends ViewGroup {

    private int spacing;//子视图之间的间距

    public WarpLinearLayout(Context context) {
        this(context, null);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp converted to pixels; at density 2.0 this gives 20 px. The same gap is used between
        // children in a row and between rows.
        spacing = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each child is measured with the layout width as an upper bound and no height limit, so
        // its natural size is known before rows are formed.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, resolveSize(layoutChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, true);
    }

    /** 按宽度排子视图，返回总高度；doLayout为true时真正摆放 */
    private int layoutChildren(int width, boolean doLayout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A new row starts only when the current row already holds a child. A child wider than
            // the whole layout therefore sits alone on its own row, with no empty row above it.
            // For example, with width 300, spacing 20 and children 120 wide, the third child wraps
            // because 280 + 120 > 300.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {//换行
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (doLayout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The total is the last row's top, plus its tallest child, plus the bottom padding. With
        // no visible children it is just the top and bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
