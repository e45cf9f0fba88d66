/*
 * Image view that clips everything it draws to a circle centred in the view, so the image shows as
 * a round picture.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 描述：圆形图片
 */
public class CircularImageView extends ImageView {

    private Path circlePath = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //按控件大小裁成圆形再画图片
        circlePath.reset();
        // The radius is half the shorter side. For example, a 200x120 view gets a circle of radius
        // 60 centred at (100, 60).
        circlePath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The canvas is saved before clipping and restored after drawing, so the circular clip
        // does not stay on the canvas for whatever draws later.
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
