/*
 * The border is drawn in dispatchDraw after the children, so it lies on top of them. The stroke
 * width and colour are chosen on every draw from isSelected. View.setSelected invalidates the
 * view, so the next frame shows the new state without any extra call.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A selectable option box: draws a rounded border around its children, thin and grey normally,
 * thicker and in the accent colour while selected ({@link #setSelected(boolean)}).
 */
public class BorderRelativeLayout extends RelativeLayout {

    private static final int COLOR_NORMAL = 0xFFDDDDDD;
    private static final int COLOR_SELECTED = 0xFF1E75DB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public BorderRelativeLayout(Context context) {
        this(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The width is 1 dp normally and 2 dp when selected. At density 3 that is 3 px or 6 px.
        float stroke = (isSelected() ? 2 : 1) * density;
        paint.setStrokeWidth(stroke);
        paint.setColor(isSelected() ? COLOR_SELECTED : COLOR_NORMAL);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke. Without
        // the inset, half the border would be clipped at the view's edges; a 6 px stroke needs a 3
        // px inset.
        float half = stroke / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // The corner radius is 4 dp, scaled by the same density.
        canvas.drawRoundRect(rect, 4 * density, 4 * density, paint);
    }
}
