/*
 * Draws a wrapping list of strings as a vertical wheel. The user can drag, fling or tap it; it
 * then snaps to a whole row and reports that row's index. One pixel offset, scrollOffset, drives
 * everything: onDraw maps it to the rows on screen, touch input and the Scroller change it, and a
 * Runnable posted on each animation frame copies the Scroller position into it. When a scroll
 * ends, the ticker calls settle, which either starts one more short snap or calls onSettled to fix
 * the selection and notify the listener. Touch-down and setSelection stop any running animation
 * first.
 */
package com.common.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LoopView
 * @Description: 循环滚轮选择器：拖动/惯性滚动，停止后对齐到选中项并回调 OnItemSelectedListener<br>
 */
public class LoopView extends View {

    private static final int VISIBLE_COUNT = 7;
    private static final int COLOR_CENTER = 0xff333333;
    private static final int COLOR_OUTER = 0xffafafaf;
    private static final int COLOR_DIVIDER = 0xffd5d5d5;

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Row height in pixels, 2.2 times the 17sp text size, truncated; for example, 34px text gives
     * 74.
     */
    private final int itemHeight;

    private VelocityTracker velocityTracker;
    private OnItemSelectedListener listener;
    /** 滚动偏移，像素；选中位置 = scrollOffset / itemHeight (循环取模) */
    private int scrollOffset;
    /**
     * Index last fixed by setSelection or onSettled; it does not follow the wheel while it is
     * still moving.
     */
    private int selectedIndex;
    private float downY;
    private float lastY;
    /**
     * True once the finger has moved past the touch slop in the current gesture; on release it
     * decides between drag handling and tap handling.
     */
    private boolean dragging;
    /**
     * Keeps the ticker running; clearing it makes the next posted tick return without doing
     * anything.
     */
    private boolean settling;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(COLOR_CENTER);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(COLOR_OUTER);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(COLOR_DIVIDER);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Re-applies the current index so it is clamped to the new list and the offset is
        // realigned, without calling the listener.
        setSelection(selectedIndex);
    }

    public void setInitPosition(int position) {
        setSelection(position);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * @return 选中项的下标
     */
    public int getSelectedItem() {
        return selectedIndex;
    }

    /**
     * Jumps straight to a row with no animation or callback, clamping the position: with 5 items,
     * 9 becomes 4, a negative value becomes 0, and an empty list gives 0.
     */
    private void setSelection(int position) {
        scroller.forceFinished(true);
        settling = false;
        removeCallbacks(ticker);
        int count = items.size();
        selectedIndex = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        scrollOffset = selectedIndex * itemHeight;
        invalidate();
    }

    /**
     * Wraps any index, including negative ones, into 0..size-1; Java's % keeps the sign, so -1
     * with 5 items gives -1 and then 4. The list must not be empty.
     */
    private int mod(int value) {
        int count = items.size();
        int r = value % count;
        return r < 0 ? r + count : r;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (String s : items) {
            maxWidth = Math.max(maxWidth, centerPaint.measureText(s == null ? "" : s));
        }
        // Width is the widest item plus one row height of spare room plus padding; height fits
        // seven rows.
        int w = (int) maxWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int h = itemHeight * VISIBLE_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, dividerPaint);
        if (items.isEmpty()) {
            return;
        }
        // Floor remainder, kept in 0..itemHeight-1 even for negative offsets; with itemHeight 40
        // and offset -30 this gives 10 and base -1, so row 0 sits 10px above center and shows the
        // last item.
        int fraction = ((scrollOffset % itemHeight) + itemHeight) % itemHeight;
        int base = (scrollOffset - fraction) / itemHeight;
        int rows = (int) Math.ceil(centerY / itemHeight) + 1;
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Ascent is negative, so this shift puts the vertical middle of the text on y.
        float textOffset = -(fm.ascent + fm.descent) / 2f;
        for (int i = -rows; i <= rows; i++) {
            float y = centerY + i * itemHeight - fraction;
            float distance = Math.abs(y - centerY);
            String text = items.get(mod(base + i));
            if (text == null) {
                text = "";
            }
            // Only the row whose center lies within half a row of the middle line uses the dark
            // paint.
            Paint paint = distance < half ? centerPaint : outerPaint;
            // Text shrinks with distance but never below 60 percent, and fades to no less than 30
            // percent opacity.
            float scale = Math.max(0.6f, 1f - distance / (itemHeight * VISIBLE_COUNT));
            paint.setAlpha((int) (255 * Math.max(0.3f, 1f - distance / (centerY + itemHeight))));
            canvas.save();
            canvas.scale(scale, scale, centerX, y);
            canvas.drawText(text, centerX, y + textOffset, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, the view does not consume touches.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                removeCallbacks(ticker);
                // lastY starts at the down position, so the first drag step also includes the
                // movement made inside the slop.
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Stops parent scroll containers from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up lowers Y and raises the offset, so the wheel follows
                    // the finger and later items move toward the center.
                    scrollOffset += (int) (lastY - event.getY());
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is negated for the same reason as the drag step; the huge
                        // bounds leave the wrapping wheel effectively unbounded.
                        scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        startTicker();
                    } else {
                        settle();
                    }
                } else {
                    // A tap without a drag scrolls the tapped row to the center; tapping 1.6 rows
                    // below center rounds to 2 steps forward.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    scrollBy(steps);
                    performClick();
                }
                releaseTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseTracker();
                // A cancelled gesture snaps to the nearest row instead of flinging.
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 从当前对齐位置滚动 steps 项
     */
    private void scrollBy(int steps) {
        // Rounds the current offset to the nearest row and then adds the steps, so the end lands
        // on a row boundary.
        int target = Math.round(scrollOffset / (float) itemHeight) * itemHeight + steps * itemHeight;
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 250);
        startTicker();
    }

    /**
     * 对齐到最近的一项
     */
    private void settle() {
        // Nearest row boundary: with itemHeight 40, offset 65 rounds to 80 and offset 55 rounds to
        // 40.
        int target = Math.round(scrollOffset / (float) itemHeight) * itemHeight;
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
            startTicker();
        } else {
            onSettled();
        }
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!settling) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
                return;
            }
            scrollOffset = scroller.getCurrY();
            settling = false;
            // The scroll is over; settle either starts a final snap, as after a fling that stopped
            // between rows, or finishes the selection.
            settle();
        }
    };

    private void startTicker() {
        settling = true;
        // Removing first keeps a single tick chain alive when a new scroll starts during an old
        // one.
        removeCallbacks(ticker);
        postOnAnimation(ticker);
    }

    private void onSettled() {
        // The offset is an exact multiple of itemHeight here, and wrapping it back into range
        // keeps it from growing without limit; offset -80 with itemHeight 40 and 5 items gives
        // index 3 and offset 120.
        selectedIndex = mod(scrollOffset / itemHeight);
        scrollOffset = selectedIndex * itemHeight;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }
}
