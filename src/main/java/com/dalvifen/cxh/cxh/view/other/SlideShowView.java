/*
 * Image carousel that stacks one ImageView per URI with a row of dot indicators on top and shows
 * only the current image. A self-reposting Runnable on the main-thread handler advances one image
 * every TIME_INTERVAL. It is started when more than one image exists and the view is attached,
 * restarted after a swipe, and removed on detach or when images are replaced. showItem is the
 * single place that sets currentItem and syncs image visibility with dot colours.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.entity.AdvertisingEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述：轮播图，每隔几秒自动翻到下一张，也可左右滑动翻页
 */
public class SlideShowView extends FrameLayout {

    private static final int TIME_INTERVAL = 4000;//自动翻页间隔(毫秒)
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private LinearLayout dotWrap;//下面的小圆点
    /**
     * Index of the shown image, kept in range 0 to size-1 by showItem.
     */
    private int currentItem;
    private float downX;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            showItem(currentItem + 1);
            // The task reposts itself, forming one chain. Every start path removes pending
            // callbacks first so chains never stack.
            handler.postDelayed(this, TIME_INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotWrap = new LinearLayout(context);
        addView(dotWrap, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * 设置轮播的图片
     * @param imageUris 图片的相对路径，前面加上baseUrl
     * @param context   上下文
     * @param ads       广告列表(首页)，商品详情传null
     */
    public void setImageUris(List<String> imageUris, Context context, LinkedList<AdvertisingEntity> ads) {
        // Stops the running chain before the child views it would page through are replaced.
        handler.removeCallbacks(slideTask);
        for (ImageView img : imageViews) {
            removeView(img);
        }
        imageViews.clear();
        dotWrap.removeAllViews();
        String baseUrl = context.getResources().getString(R.string.baseUrl);
        // Dots are 8dp square, converted with the screen density.
        int dotSize = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int x = 0; x < imageUris.size(); x++) {
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // Inserting at index x keeps every image before dotWrap among the children, so the
            // dots draw above the images.
            addView(img, x, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(baseUrl + imageUris.get(x), img);
            imageViews.add(img);
            View dot = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Half a dot of spacing on each side and a full dot above and below.
            lp.setMargins(dotSize / 2, dotSize, dotSize / 2, dotSize);
            dotWrap.addView(dot, lp);
        }
        showItem(0);
        // isAttachedToWindow needs API 19. A detached view starts its chain later in
        // onAttachedToWindow.
        if (imageViews.size() > 1 && isAttachedToWindow()) {//未显示时由onAttachedToWindow开始翻页
            handler.postDelayed(slideTask, TIME_INTERVAL);
        }
    }

    /** 显示第position张，其余隐藏 */
    private void showItem(int position) {
        if (imageViews.size() == 0) {
            return;
        }
        // Wraps both directions. With 3 images, position 3 becomes 0 and position -1 becomes (−1 +
        // 3) % 3 = 2.
        currentItem = (position + imageViews.size()) % imageViews.size();
        for (int x = 0; x < imageViews.size(); x++) {
            imageViews.get(x).setVisibility(x == currentItem ? VISIBLE : GONE);
            // A fresh oval drawable per dot, white for the current image and grey for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(x == currentItem ? Color.WHITE : Color.GRAY);
            dotWrap.getChildAt(x).setBackground(dot);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Returning true on ACTION_DOWN is what makes the view receive the later
                // ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // The swipe must travel more than a fifth of the width: 200 px on a 1000 px wide
                // view.
                if (Math.abs(dx) > getWidth() / 5f) {//滑动翻页，并重新计时
                    // A finger moving left (dx negative) shows the next image, and moving right
                    // shows the previous.
                    showItem(dx < 0 ? currentItem + 1 : currentItem - 1);
                    if (imageViews.size() > 1) {
                        handler.removeCallbacks(slideTask);
                        handler.postDelayed(slideTask, TIME_INTERVAL);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared first so a repeat attach does not add a second chain.
        handler.removeCallbacks(slideTask);
        if (imageViews.size() > 1) {
            handler.postDelayed(slideTask, TIME_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(slideTask);
    }
}
