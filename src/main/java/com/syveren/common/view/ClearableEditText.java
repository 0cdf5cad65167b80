/*
 * An edit text that shows a drawn clear icon at its right edge only while it is focused, enabled
 * and non-empty, and that empties itself when the icon is tapped. Text changes, focus changes and
 * setEnabled all call updateClearIcon. That method swaps only the right compound drawable and
 * keeps the left, top and bottom ones. onTouchEvent checks taps against the icon's area, and the
 * nested ClearDrawable paints the icon.
 */
package com.syveren.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @ClassName: ClearableEditText
 * @Description: 获得焦点且有内容时右侧显示清除按钮的输入框<br>
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 18 dp in pixels, e.g. 36 px at density 2. The bounds are set here because
        // setCompoundDrawables uses them as given.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        clearDrawable = new ClearDrawable();
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Syncs once, because text set by the superclass constructor arrived before the watcher
        // was attached.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Skips calls that arrive before init has created the drawable.
        if (clearDrawable == null) {
            return;
        }
        boolean visible = isFocused() && isEnabled() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : null;
        // The drawables are replaced only when visibility actually changes.
        if (d[2] != right) {
            setCompoundDrawables(d[0], d[1], right, d[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable) {
            // The hit area runs from the icon's left edge to the right padding plus the compound
            // drawable padding. For example, width 300, padding 10, icon 36 and gap 8 accept x
            // from 254 to 298.
            int left = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight() + getCompoundDrawablePadding()) {
                // Clearing fires afterTextChanged, which hides the icon. Returning true keeps the
                // superclass from also handling this tap.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 灰色圆底白色叉
     */
    private static class ClearDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // The circle fills the smaller side. The cross uses a stroke of r/5 with arms 0.4r
            // from the center, so 36 px bounds give r 18, stroke 3.6 and arm 7.2.
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffc4c4c4);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(r / 5f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            float a = r * 0.4f;
            canvas.drawLine(cx - a, cy - a, cx + a, cy + a, paint);
            canvas.drawLine(cx - a, cy + a, cx + a, cy - a, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
