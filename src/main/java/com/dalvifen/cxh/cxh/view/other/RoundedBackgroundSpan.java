/*
 * Span that paints its text in one color over a rounded rectangle of another color, widened by
 * padding on both sides.
 */
package com.dalvifen.cxh.cxh.view.other;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 描述：带圆角背景色的文字（如“包邮”标签）
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private static final int PADDING = 8;//左右留白
    private int bgColor;
    private int textColor;

    public RoundedBackgroundSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The size is the text width plus PADDING on each side. For example, a label measuring 40
        // px reserves 56 px.
        return Math.round(paint.measureText(text, start, end)) + PADDING * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        // The box runs from baseline plus ascent (a negative value) to baseline plus descent, so
        // it covers the font's height around the text.
        RectF rect = new RectF(x, y + paint.ascent(), x + paint.measureText(text, start, end) + PADDING * 2, y + paint.descent());
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, 8, 8, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + PADDING, y, paint);
        // The same Paint draws the surrounding text, so its original color is put back.
        paint.setColor(oldColor);
    }
}
