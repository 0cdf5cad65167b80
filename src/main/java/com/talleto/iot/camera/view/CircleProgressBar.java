/*
 * Draws a circular countdown gauge. setProgress clamps the value and invalidates the view. onDraw
 * fits a ring into the largest centred square, paints a grey full track, then the blue arc for the
 * progress. Last it draws the whole-number percentage, centred vertically by the text metrics.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress with the percentage in its centre. The scale runs from 0 to {@link #MAX}
 * (the 120-second firmware-upgrade countdown).
 */
public class CircleProgressBar extends View {

    public static final int MAX = 120;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    /**
     * Always within 0..MAX because setProgress clamps it.
     */
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(6 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF1E75DB);
    }

    public void setProgress(int progress) {
        // For example, 150 becomes 120 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring uses the largest centred square. For a 300×200 view, size is 200 and the square
        // starts 50 px from the left.
        float size = Math.min(getWidth(), getHeight());
        // The inset is half the 6 dp stroke, so the ring's outer edge touches the square and is
        // not clipped.
        float inset = ringPaint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        ringPaint.setColor(0xFFE5E5E5);
        // The full grey track is drawn first so the blue arc covers it.
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF1E75DB);
        // The arc starts at -90° (twelve o'clock) and sweeps clockwise in proportion. For example,
        // progress 30 gives 360 × 30 / 120 = 90°.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        textPaint.setTextSize(size / 5);
        // The baseline is moved down by half of ascent plus descent, so the glyphs sit centred on
        // the view's middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // Integer division rounds down. For example, 119 gives 11900 / 120 = 99%, and only 120
        // shows 100%.
        canvas.drawText(progress * 100 / MAX + "%", getWidth() / 2f, y, textPaint);
    }
}
