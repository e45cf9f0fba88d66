/*
 * Header or footer used by the pull-to-refresh container. It keeps the current State and shows a
 * matching text in a centred grey label. The constructor ends by setting RESET, so the label
 * starts with the idle prompt.
 */
package com.dalvifen.cxh.cxh.view.pullload;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 描述：下拉刷新的头部和上拉加载的底部，用文字显示当前状态（代码里建视图，不用布局文件）
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * This flag only changes the idle and release prompts. The loading and no-more-data texts are
     * the same for header and footer.
     */
    private boolean isHeader;//true为头部，false为底部
    private TextView stateText;
    private State state = State.NONE;

    public LoadingLayout(Context context) {
        this(context, true);
    }

    public LoadingLayout(Context context, boolean isHeader) {
        super(context);
        this.isHeader = isHeader;
        stateText = new TextView(context);
        stateText.setTextColor(Color.GRAY);
        stateText.setTextSize(14);
        addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(State.RESET);
    }

    @Override
    public void setState(State currentState) {
        state = currentState;
        switch (currentState) {
            case RELEASE_TO_REFRESH:
                stateText.setText(isHeader ? "松开刷新" : "松开加载更多");
                break;
            case REFRESHING:
            case LOADING:
                stateText.setText("正在加载...");
                break;
            case NO_MORE_DATA:
                stateText.setText("没有更多数据了");
                break;
            // Every state not listed above, including RESET, PULL_TO_REFRESH and NONE, shows the
            // idle prompt.
            default:
                stateText.setText(isHeader ? "下拉刷新" : "上拉加载更多");
                break;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public int getContentSize() {
        // Prefers the height in the layout params, which is available before layout has run.
        // getHeight is only a fallback and reads 0 until the view has been laid out.
        return getLayoutParams() != null ? getLayoutParams().height : getHeight();
    }

    @Override
    public void onPull(float scale) {
        //只用文字显示状态，拉动时不做动画
    }

    /** 当前显示的状态文字 */
    public CharSequence getStateText() {
        return stateText.getText();
    }
}
