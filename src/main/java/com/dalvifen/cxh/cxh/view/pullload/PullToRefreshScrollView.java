/*
 * Pull-to-refresh around a ScrollView. Readiness comes from the scroll offset and the height of
 * the ScrollView's first child.
 */
package com.dalvifen.cxh.cxh.view.pullload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 描述：可下拉刷新、上拉加载的ScrollView，里面的子视图由调用者自己加
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        this(context, null);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // Pulling down is ready only when the content is scrolled exactly to the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With no child, pulling up is allowed. Otherwise the scroll must reach child height minus
        // view height; for example, a 1500 px child in a 1000 px view needs scrollY 500. A child
        // shorter than the view makes the limit negative, so any position qualifies.
        return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
