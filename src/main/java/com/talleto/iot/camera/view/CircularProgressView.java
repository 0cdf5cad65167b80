/*
 * Uses the same ring geometry as CircleProgressBar but a fixed 0–100 scale and no text. One paint
 * is recoloured between the grey track and the blue arc on each draw.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring progress from 0 to 100, drawn clockwise from the top over a pale track. */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, for example 130 to 100, and the view is then
        // invalidated.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The square is inset by half the 5 dp stroke so the ring is not clipped at the edges.
        float inset = paint.getStrokeWidth() / 2;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        paint.setColor(0xFFE5E5E5);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF1E75DB);
        // Each percent is 3.6°, so 25 gives a 90° arc clockwise from the top.
        canvas.drawArc(oval, -90, 3.6f * progress, false, paint);
    }
}
