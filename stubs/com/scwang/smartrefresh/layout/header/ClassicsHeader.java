// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader), not served by any registry:
// a plain row with a spinner and a state text, driven by SmartRefreshLayout.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsHeader extends LinearLayout {
    private final ProgressBar mProgress;
    private final TextView mTitle;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = size / 2;
        addView(mProgress, lp);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.DKGRAY);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitle.setText("下拉可以刷新");
    }

    /** Shows the state text; busy shows the spinner. */
    public void setState(CharSequence text, boolean busy) {
        mTitle.setText(text);
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    public CharSequence getStateText() {
        return mTitle.getText();
    }

    /** colors[0] background, colors[1] text color (as in the real header). */
    public ClassicsHeader setPrimaryColors(int... colors) {
        if (colors.length > 0) setBackgroundColor(colors[0]);
        if (colors.length > 1) mTitle.setTextColor(colors[1]);
        return this;
    }
}
