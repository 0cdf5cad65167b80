/*
 * Draws a download bar whose fill follows currentValue/maxValue. The two setters only store a
 * value and call invalidate, and onDraw works out the track, fill and label from the view's
 * current size each time. Height is 20dp unless the parent gives an exact or smaller height.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Horizontal download bar: a rounded track filled to current/max, with the percentage centred on it. */
public class DownLoadProgressbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float maxValue = 100;
    private float currentValue;

    public DownLoadProgressbar(Context context) {
        this(context, null);
    }

    public DownLoadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF333333);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. resolveSize keeps 20dp for UNSPECIFIED, takes the
        // smaller of 20dp and the spec for AT_MOST, and takes the spec size for EXACTLY.
        int defHeight = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        // The fraction is clamped to 0..1, and a maxValue of zero or less gives 0 instead of
        // dividing. For example, 30 of 120 gives 0.25, and 150 of 100 gives 1.
        float fraction = maxValue > 0 ? Math.max(0, Math.min(1, currentValue / maxValue)) : 0;
        rect.set(0, 0, w, h);
        paint.setColor(0xFFE5E5E5);
        canvas.drawRoundRect(rect, r, r, paint);
        if (fraction > 0) {
            // The fill is never narrower than h, so a small fraction still draws a round cap. For
            // example, with w 300, h 20 and fraction 0.02, the width is 20 instead of 6.
            rect.set(0, 0, Math.max(h, w * fraction), h);
            paint.setColor(0xFF1E75DB);
            canvas.drawRoundRect(rect, r, r, paint);
        }
        textPaint.setTextSize(h * 0.6f);
        // ascent is negative, so subtracting half of descent+ascent from the centre line puts the
        // baseline where the glyphs sit vertically centred.
        float y = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // The int cast truncates, so 0.999 shows as 99%.
        canvas.drawText((int) (fraction * 100) + "%", w / 2, y, textPaint);
    }
}
