/*
 * Pull-to-refresh container: a vertical LinearLayout holding the header, the content and the
 * footer, with negative padding hiding the header and footer. onInterceptTouchEvent claims a drag
 * once it passes the touch slop in a direction the content allows. onTouchEvent then scrolls this
 * container itself, to a negative scrollY to show the header or a positive one to show the footer,
 * and updates the LoadingLayout states. On release the drag either starts a refresh and notifies
 * the listener, or snaps back. While a refresh is running no new pull starts, so the caller must
 * call the matching complete method. Subclasses supply the content view and the two readiness
 * checks.
 */
package com.dalvifen.cxh.cxh.view.pullload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 描述：下拉刷新、上拉加载的基类。头部、内容、底部竖着排，头部和底部藏在边外，拉动时整体滚动露出
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 刷新的监听
     */
    public interface OnRefreshListener<V extends View> {
        /** 下拉松开后刷新 */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** 上拉松开后加载更多 */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is divided by this value, so a 90 px drag scrolls the container by 60 px.
     */
    private static final float OFFSET_RADIO = 1.5f;//拉动距离与手指移动距离之比

    private T refreshableView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int headerHeight;
    private int footerHeight;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    /**
     * Set in onInterceptTouchEvent once a drag qualifies. It is cleared on each new DOWN and in
     * release.
     */
    private boolean isHandledTouchEvent;//是否由本控件拉动
    /**
     * The direction is fixed at the first move handled by onTouchEvent and held until release.
     */
    private int pulling;//1下拉，-1上拉，0没有拉动
    /**
     * Y position of the previous touch event; drag distances are measured from it.
     */
    private float lastY = -1;
    private int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both are 60 dp, for example 180 px at density 3.0. This is also the distance a pull must
        // pass before releasing triggers a refresh.
        headerHeight = footerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // The subclass factory runs inside this base constructor, so fields declared in the
        // subclass are not yet initialised when it is called.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Height 0 with weight 1 gives the content all the space left after the header and footer.
        // With the negative padding, that equals this control's own height.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        //负的内边距把头部和底部藏在边外，内容正好占满控件
        setPadding(0, -headerHeight, 0, -footerHeight);
    }

    /** 建立可刷新的内容视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容是否已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullDown();

    /** 内容是否已在底部，可以上拉 */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    /** 下拉刷新结束，头部复位 */
    public void onPullDownRefreshComplete() {
        // Acts only while the header is REFRESHING; at any other time the call does nothing.
        // Scrolling back to 0 hides the header again.
        if (headerLayout.getState() == ILoadingLayout.State.REFRESHING) {
            headerLayout.setState(ILoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    /** 上拉加载结束，底部复位 */
    public void onPullUpRefreshComplete() {
        if (footerLayout.getState() == ILoadingLayout.State.REFRESHING) {
            footerLayout.setState(ILoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    /**
     * While either layout is REFRESHING, both canPullDown and canPullUp return false.
     */
    private boolean isRefreshing() {
        return headerLayout.getState() == ILoadingLayout.State.REFRESHING
                || footerLayout.getState() == ILoadingLayout.State.REFRESHING;
    }

    private boolean canPullDown() {
        return pullRefreshEnabled && !isRefreshing() && isReadyForPullDown();
    }

    private boolean canPullUp() {
        return pullLoadEnabled && !isRefreshing() && isReadyForPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture records its start and drops any earlier claim, so the content gets
                // the touch by default.
                lastY = ev.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // lastY is not updated until the drag is claimed, so the distance is measured from
                // the DOWN point and a slow drag still passes the slop. A downward move needs
                // canPullDown and an upward move needs canPullUp.
                if (!isHandledTouchEvent && Math.abs(dy) > touchSlop
                        && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                    isHandledTouchEvent = true;
                    // The reference point is reset at the moment of claiming, so the first scroll
                    // step in onTouchEvent does not include the slop distance.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and gives the content a
        // cancel.
        return isHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // A DOWN arrives here directly only when no child consumed it. Returning true
                // keeps the gesture's later events coming here.
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Once a direction is chosen, dragging back the other way shrinks the pull instead
                // of switching to the footer.
                if (pulling == 0) {
                    pulling = dy > 0 && canPullDown() ? 1 : (dy < 0 && canPullUp() ? -1 : 0);
                }
                if (pulling == 1) {
                    // The scroll is clamped at 0 or below, so pushing back stops at the resting
                    // position. For example, from scrollY 0 a move of dy 30 scrolls to -20.
                    scrollTo(0, Math.min(0, getScrollY() - (int) (dy / OFFSET_RADIO)));
                    // Once more than the full header is showing, the state becomes
                    // release-to-refresh. With a 180 px header, scrollY -181 qualifies and -180
                    // does not.
                    headerLayout.setState(-getScrollY() > headerHeight
                            ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                } else if (pulling == -1) {
                    // Mirror of the pull-down case: scrollY is clamped at 0 or above and compared
                    // with the footer height.
                    scrollTo(0, Math.max(0, getScrollY() - (int) (dy / OFFSET_RADIO)));
                    footerLayout.setState(getScrollY() > footerHeight
                            ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** 松手：拉过头部(底部)高度就刷新(加载)，否则弹回 */
    private void release() {
        // The direction is copied and cleared first, so the next gesture starts fresh whichever
        // branch runs below.
        int way = pulling;
        pulling = 0;
        isHandledTouchEvent = false;
        if (way == 1 && headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            headerLayout.setState(ILoadingLayout.State.REFRESHING);
            // The view stays parked with exactly the full header showing until
            // onPullDownRefreshComplete is called.
            scrollTo(0, -headerHeight);
            if (refreshListener != null) {
                refreshListener.onPullDownToRefresh(this);
            }
        } else if (way == -1 && footerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            footerLayout.setState(ILoadingLayout.State.REFRESHING);
            // The view stays parked with exactly the full footer showing until
            // onPullUpRefreshComplete is called.
            scrollTo(0, footerHeight);
            if (refreshListener != null) {
                refreshListener.onPullUpToRefresh(this);
            }
        } else if (way != 0) {
            headerLayout.setState(ILoadingLayout.State.RESET);
            footerLayout.setState(ILoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }
}
