/*
 * Runs two loops on the UI thread over one list of birth times. While running is set, createCircle
 * adds a timestamp every speed ms and reposts itself. onDraw turns each timestamp's age into a
 * radius and alpha, drops expired ones, and redraws about every 16 ms while any circles remain.
 * Detaching cancels the posted runnable and empties the list. Attaching again restarts it if
 * start() was called.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple animation: after {@link #start()} a new circle is born every {@code speed} ms at the centre
 * and grows to the edge over {@code duration} ms while fading out.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds wall-clock milliseconds, oldest first.
     */
    private final List<Long> circles = new ArrayList<>();   // birth time of each live circle
    private long duration = 2000;
    private int speed = 500;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean running;

    private final Runnable createCircle = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            circles.add(System.currentTimeMillis());
            invalidate();
            // speed is read on each run, so setSpeed takes effect from the next circle.
            postDelayed(this, speed);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(int speed) {
        // Values below 1 are clamped to 1 ms.
        this.speed = Math.max(1, speed);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setInterpolator(Interpolator interpolator) {
        // null falls back to linear timing.
        this.interpolator = interpolator != null ? interpolator : new LinearInterpolator();
    }

    public void start() {
        // A second call does nothing, so only one chain of createCircle runs.
        if (running) return;
        running = true;
        createCircle.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Removing first ensures the chain is not doubled when the view is attached again.
            removeCallbacks(createCircle);
            createCircle.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(createCircle);
        // Circles from before detaching would have old timestamps, so they are dropped.
        circles.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The colour's alpha is the base that each circle fades from. It is put back after the
        // loop, so the next frame starts from it.
        int baseAlpha = paint.getAlpha();
        long now = System.currentTimeMillis();
        Iterator<Long> it = circles.iterator();
        while (it.hasNext()) {
            // The age is divided by duration. For example, a circle born 500 ms ago with duration
            // 2000 gives t 0.25, which under the linear interpolator means a quarter of maxRadius
            // at 75% alpha.
            float t = (now - it.next()) / (float) duration;
            if (t >= 1) {
                it.remove();
                continue;
            }
            float p = interpolator.getInterpolation(t);
            paint.setAlpha((int) (baseAlpha * (1 - p)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * p, paint);
        }
        paint.setAlpha(baseAlpha);
        // The redraw loop stops when the last circle expires. The next createCircle invalidate
        // starts it again.
        if (!circles.isEmpty()) postInvalidateDelayed(16);
    }
}
