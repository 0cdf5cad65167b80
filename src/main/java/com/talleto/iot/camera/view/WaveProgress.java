/*
 * Paints a round gauge whose animation is driven by its own draw loop. Each onDraw moves level one
 * step toward the clamped target, advances the wave phase, and asks for another frame while the
 * view is shown. The circle clip path is built in onSizeChanged, and drawWave fills a sine-topped
 * shape inside it.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with moving water up to value/max. The water level eases towards a new
 * value and the two waves keep scrolling while the view is attached and visible.
 */
public class WaveProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private final Path wave = new Path();
    private float maxValue = 100;
    private float value;
    private float level;    // drawn fill fraction, eases towards value / maxValue
    private float phase;    // wave offset in radians

    public WaveProgress(Context context) {
        this(context, null);
    }

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    private float target() {
        return maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        if (r <= 0) return;
        float target = target();
        // Each frame covers 8% of the remaining gap. For example, from 0 toward 0.5 it goes 0.04,
        // 0.0768 and so on. Once within 0.001 it snaps to the target, so the motion ends exactly.
        level += (target - level) * 0.08f;
        if (Math.abs(target - level) < 0.001f) level = target;
        // The phase grows 0.08 rad per frame and wraps at 2π.
        phase = (phase + 0.08f) % (float) (2 * Math.PI);

        int save = canvas.save();
        canvas.clipPath(circle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFE8F2FF);
        canvas.drawCircle(w / 2, h / 2, r, paint);
        // Level 0 puts the surface at the circle's bottom (h/2+r) and level 1 at its top. For
        // example, h 200, r 100 and level 0.25 give 150.
        float top = h / 2 + r - 2 * r * level;
        // The amplitude is zero when the gauge is empty or full, so no wave shows at the bottom or
        // the top edge.
        float amplitude = level <= 0 || level >= 1 ? 0 : r * 0.06f;
        // The paler wave is a quarter period ahead and is drawn first, so the solid wave lies over
        // it.
        drawWave(canvas, w, h, top, amplitude, phase + (float) Math.PI / 2, 0x664DA1FF);
        drawWave(canvas, w, h, top, amplitude, phase, 0xFF4DA1FF);
        canvas.restoreToCount(save);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4DA1FF);
        canvas.drawCircle(w / 2, h / 2, r - paint.getStrokeWidth() / 2, paint);

        // Frames are only re-requested while the view is shown. Once it is hidden, the loop stops
        // until something such as setValue invalidates again.
        if (isShown()) postInvalidateOnAnimation();
    }

    private void drawWave(Canvas canvas, float w, float h, float top, float amplitude, float offset, int color) {
        wave.reset();
        // The path starts at the bottom-left and closes along the bottom, so it fills from the
        // wave down.
        wave.moveTo(0, h);
        // The wave is sampled every 4px, with one full sine period across the width.
        for (float x = 0; x <= w; x += 4) {
            wave.lineTo(x, top + amplitude * (float) Math.sin(2 * Math.PI * x / w + offset));
        }
        wave.lineTo(w, h);
        wave.close();
        paint.setColor(color);
        canvas.drawPath(wave, paint);
    }
}
