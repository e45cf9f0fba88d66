/*
 * Pull-to-refresh around a plain ListView. It decides whether a pull may start from the adapter
 * and from the positions of the rows currently on screen.
 */
package com.dalvifen.cxh.cxh.view.pullload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 描述：可下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attribute set is not passed on, so XML attributes on the wrapper do not reach the
        // inner list.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // With no adapter, no items or no rows laid out yet, pulling down is always allowed.
        if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        // The first item must be at position 0 with its top edge not above the list. A first row
        // scrolled up by 5 px (top -5) blocks the pull.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // An empty list also allows pulling up, so both directions work on an empty screen.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        // The last item must be visible with its bottom inside the list's height. If rows exist in
        // the adapter but none are laid out yet, lastChild is null and this returns false.
        return listView.getLastVisiblePosition() >= listView.getCount() - 1
                && lastChild != null && lastChild.getBottom() <= listView.getHeight();
    }
}
