/*
 * Builds a row of six TextView boxes with an invisible EditText stretched over the same area. The
 * EditText holds the only copy of the code. After every text change, refresh() redraws all boxes
 * from that text, and then the optional listener is told. inputComplete is called when the length
 * is exactly six. invalidContent is called for every other length, which includes typing the first
 * five digits and clearing.
 */
package com.talleto.iot.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Six boxes for a numeric confirmation code. A transparent EditText laid over the boxes takes the
 * input; each typed digit is shown in its box and the box to be filled next is highlighted.
 * The listener hears {@code inputComplete()} when all six are typed and {@code invalidContent()}
 * when a digit is removed.
 */
public class VerifyCodeView extends RelativeLayout {

    /**
     * Sets both the number of boxes and the maximum text length.
     */
    private static final int COUNT = 6;

    private final EditText editText;
    private final TextView[] boxes = new TextView[COUNT];
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(0xFF333333);
            // Zero width with weight 1 splits the row width evenly over the six boxes.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            lp.leftMargin = lp.rightMargin = (int) (4 * density);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        // A transparent background and text, a hidden caret and no long-click menu leave only the
        // boxes visible, while the EditText still takes keyboard input.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter keeps the text at six characters or fewer, so the text never holds
        // more digits than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        // The row needs an id because the EditText's ALIGN_TOP and ALIGN_BOTTOM rules refer to it.
        // These rules stretch the zero-height EditText to exactly the row's height, so a tap on
        // any box reaches it.
        row.setId(View.generateViewId());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.addRule(ALIGN_TOP, row.getId());
        lp.addRule(ALIGN_BOTTOM, row.getId());
        addView(editText, lp);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The caret is kept at the end, so new digits always append and a delete removes
                // the last digit.
                if (editText.getSelectionEnd() != s.length()) editText.setSelection(s.length());
                // The boxes are refreshed before the listener runs, so a listener already sees the
                // updated boxes.
                refresh();
                if (inputCompleteListener == null) return;
                if (s.length() == COUNT) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
        // The first refresh draws empty borders with box 0 highlighted.
        refresh();
    }

    private void refresh() {
        String text = editText.getText().toString();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < COUNT; i++) {
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(4 * density);
            // The highlighted index is min(length, 5). Empty text marks box 0, three digits mark
            // box 3, and six digits keep box 5 marked. Each box gets a new drawable because the
            // stroke colours differ.
            border.setStroke((int) density, i == Math.min(text.length(), COUNT - 1) ? 0xFF1E75DB : 0xFFCCCCCC);
            boxes[i].setBackground(border);
        }
    }

    /** The digits typed so far. */
    public String getEditContent() {
        return editText.getText().toString();
    }

    /** Empties every box and puts the focus back on the first one. */
    public void clearnAll() {
        // Clearing fires the text watcher, so the listener gets invalidContent.
        editText.setText("");
        editText.requestFocus();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
