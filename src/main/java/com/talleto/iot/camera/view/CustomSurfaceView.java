package com.talleto.iot.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

/**
 * Video surface that can be zoomed with two fingers (1x to 4x, around its centre) and, while zoomed,
 * dragged with one finger without leaving the area given by {@link #setFatherW_H(int, int)}.
 * It always consumes the gesture, so an OnTouchListener that returns false still sees DOWN and UP.
 */
public class CustomSurfaceView extends SurfaceView {

    private static final float MAX_SCALE = 4f;

    private int fatherW, fatherH;
    private float scale = 1f;
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                moveBy(0, 0);
                return true;
            }
        });
    }

    /** Size of the parent area the video fills; resets any zoom. */
    public void setFatherW_H(int parentW, int parentH) {
        fatherW = parentW;
        fatherH = parentH;
        scale = 1f;
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fatherW > 0 && fatherH > 0) {
            setMeasuredDimension(resolveSize(fatherW, widthMeasureSpec), resolveSize(fatherH, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Pans by (dx, dy), keeping the zoomed picture over the whole view. */
    private void moveBy(float dx, float dy) {
        float maxX = (scale - 1) * getWidth() / 2;
        float maxY = (scale - 1) * getHeight() / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // raw coordinates: the view's own are distorted by its scale and translation
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f && !Float.isNaN(lastX)) {
                    moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger takes over: restart from its position to avoid a jump
                lastX = Float.NaN;
                break;
        }
        return true;
    }
}
