/*
 * Draws a two-state switch as a rounded track with a round thumb, and flips it on a completed tap.
 * setCheck changes the state without notifying anyone. A tap goes through onTouchEvent to
 * performClick, which flips the state, redraws and notifies the OnChangedListener before the
 * standard click handling runs.
 */
package com.syveren.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * @ClassName: SwitchButton
 * @Description: Canvas绘制的开关；setCheck不回调，用户点击切换并回调 OnChanged<br>
 */
public class SwitchButton extends View {

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffdddddd;
    private static final int COLOR_THUMB = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setCheck(boolean check) {
        if (checked != check) {
            checked = check;
            invalidate();
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50x30 dp plus padding; resolveSize respects the parent's EXACTLY and AT_MOST
        // limits.
        int w = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Caps the track height so its width is at least 1.6 times its height; a shorter track is
        // centered vertically. For example, a 50x30 content area gives min(30, 31.25) = 30, radius
        // 15 and thumb radius 15 - 2.4 = 12.6.
        float h = Math.min(height, width / 1.6f);
        top += (height - h) / 2f;
        float radius = h / 2f;
        rect.set(left, top, left + width, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float margin = h * 0.08f;
        // When checked, the thumb sits flush at the right end of the track; otherwise at the left
        // end.
        float cx = checked ? rect.right - radius : rect.left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, rect.centerY(), radius - margin, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch does not consume touches, so the parent gets to handle them.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture once the switch has
                    // received the down event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Toggles only if the finger lifts inside the view, so dragging off the switch
                // cancels the tap.
                if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                // Consuming moves and cancels keeps this view the target until the gesture ends.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checked);
        }
        // super runs any OnClickListener and the accessibility click event after the state has
        // already flipped.
        return super.performClick();
    }
}
