package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick: a knob dragged inside a round base. The angle of the knob from the centre is turned
 * into a {@link Direction} and reported through {@link OnShakeListener}: {@code onStart()} on touch,
 * {@code direction()} while dragging (every move, or only when the direction changes, per
 * {@link CallBackMode}), {@code onFinish()} on release, when the knob springs back.
 */
public class RockerView extends View {

    public enum CallBackMode {
        /** report the direction on every move */
        CALL_BACK_MODE_MOVE,
        /** report the direction only when it changes */
        CALL_BACK_MODE_STATE_CHANGE
    }

    public enum DirectionMode {
        /** four directions, each covering 90 degrees centred on up, down, left and right */
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_UP, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private OnShakeListener onShakeListener;
    private Direction lastDirection = Direction.DIRECTION_CENTER;
    private float knobX, knobY;
    private boolean touching;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBackMode(CallBackMode mode) {
        callBackMode = mode;
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        onShakeListener = listener;
    }

    private float baseRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float knobRadius() {
        return baseRadius() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33000000);
        canvas.drawCircle(cx, cy, baseRadius(), paint);
        paint.setColor(touching ? 0xFF1E75DB : 0xCCFFFFFF);
        canvas.drawCircle(touching ? knobX : cx, touching ? knobY : cy, knobRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                touching = true;
                lastDirection = Direction.DIRECTION_CENTER;
                if (onShakeListener != null) onShakeListener.onStart();
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                touching = false;
                lastDirection = Direction.DIRECTION_CENTER;
                invalidate();
                if (onShakeListener != null) onShakeListener.onFinish();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveKnob(float x, float y) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float dx = x - cx, dy = y - cy;
        double distance = Math.hypot(dx, dy);
        float limit = baseRadius() - knobRadius();
        if (distance > limit && distance > 0) {
            dx = (float) (dx * limit / distance);
            dy = (float) (dy * limit / distance);
        }
        knobX = cx + dx;
        knobY = cy + dy;
        invalidate();
        if (distance < knobRadius() / 2) return;   // dead zone around the centre

        // screen y grows downwards: 0 degrees is right, 90 is down, 180 left, 270 up
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        Direction direction;
        if (angle >= 45 && angle < 135) {
            direction = Direction.DIRECTION_DOWN;
        } else if (angle >= 135 && angle < 225) {
            direction = Direction.DIRECTION_LEFT;
        } else if (angle >= 225 && angle < 315) {
            direction = Direction.DIRECTION_UP;
        } else {
            direction = Direction.DIRECTION_RIGHT;
        }
        if (callBackMode == CallBackMode.CALL_BACK_MODE_STATE_CHANGE && direction == lastDirection) return;
        lastDirection = direction;
        if (onShakeListener != null) onShakeListener.direction(direction);
    }
}
