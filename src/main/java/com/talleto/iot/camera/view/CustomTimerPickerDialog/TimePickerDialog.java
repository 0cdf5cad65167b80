/*
 * Builds its whole layout in code when the view is created, reading settings from the Builder held
 * in config. The year, month and day wheels exist only for Type.ALL, and a listener keeps the day
 * range matched to the chosen month. The "sure" handler copies the initial Calendar and writes the
 * wheel values over it. onStart then makes the dialog window a full-width panel at the bottom.
 */
package com.talleto.iot.camera.view.CustomTimerPickerDialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talleto.iot.camera.view.CustomTimerPickerDialog.date.Type;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom-sheet date/time picker built from framework NumberPickers: a title bar (cancel, title, sure)
 * in the theme colour above the wheels chosen by {@link Type}. "Sure" hands the picked time to the
 * {@link OnDateSetListener}; wheels that are not shown keep the initial time's value.
 * Created with {@link Builder}, then shown with {@code show(fragmentManager, tag)}.
 */
public class TimePickerDialog extends DialogFragment {

    private static final int YEAR_SPAN = 10;   // years offered on each side of the initial one

    /**
     * A plain field rather than saved arguments, so it is null when the system recreates the
     * fragment, which onCreateView handles.
     */
    private Builder config;
    /**
     * year, month and day stay null unless the type is ALL; the "sure" handler tests year to know
     * whether to set the date.
     */
    private NumberPicker year, month, day, hour, minute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title, so the coloured bar is the only header.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (config == null) {   // recreated by the system: the builder's settings are gone
            dismissAllowingStateLoss();
            return null;
        }
        Context context = inflater.getContext();
        final Calendar initial = Calendar.getInstance();
        // Any value of 0 or less keeps the current time.
        if (config.currentMillseconds > 0) initial.setTimeInMillis(config.currentMillseconds);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(config.themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, config.cancelString, 0);
        TextView title = barText(context, config.titleString, 1);
        // cancel and sure wrap their text; title has weight 1 and fills the width between them.
        TextView sure = barText(context, config.sureString, 0);
        bar.addView(cancel);
        bar.addView(title);
        bar.addView(sure);
        // The bar is 48 dp high.
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        int padding = dp(context, 12);
        wheels.setPadding(padding, padding, padding, padding);
        // Only Type.ALL adds date wheels; hour and minute are added for every type.
        if (config.type == Type.ALL) {
            int y = initial.get(Calendar.YEAR);
            // An initial year y offers y−10 to y+10, 21 values.
            year = wheel(wheels, y - YEAR_SPAN, y + YEAR_SPAN, y, false, config.yearText);
            // Calendar months start at 0, while the wheel shows 1 to 12.
            month = wheel(wheels, 1, 12, initial.get(Calendar.MONTH) + 1, false, config.monthText);
            day = wheel(wheels, 1, initial.getActualMaximum(Calendar.DAY_OF_MONTH),
                    initial.get(Calendar.DAY_OF_MONTH), false, config.dayText);
            NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    // clear() and day 1 stop the current day from rolling the date into the next
                    // month, for example on the 31st when February is picked. getActualMaximum
                    // then gives the real month length, including 29 in leap years.
                    c.set(year.getValue(), month.getValue() - 1, 1);
                    // NumberPicker lowers its value when it is above the new maximum. For example,
                    // day 31 becomes 30 when April is picked.
                    day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            };
            year.setOnValueChangedListener(fitDays);
            month.setOnValueChangedListener(fitDays);
        }
        hour = wheel(wheels, 0, 23, initial.get(Calendar.HOUR_OF_DAY), true, config.hourText);
        minute = wheel(wheels, 0, 59, initial.get(Calendar.MINUTE), true, config.minuteText);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloning keeps the initial date for types without date wheels.
                Calendar picked = (Calendar) initial.clone();
                if (year != null) {
                    // Day 1 is set first so the new year and month never pair with a day the month
                    // lacks; the picked day is set last.
                    picked.set(Calendar.DAY_OF_MONTH, 1);
                    picked.set(Calendar.YEAR, year.getValue());
                    picked.set(Calendar.MONTH, month.getValue() - 1);
                    picked.set(Calendar.DAY_OF_MONTH, day.getValue());
                }
                picked.set(Calendar.HOUR_OF_DAY, hour.getValue());
                picked.set(Calendar.MINUTE, minute.getValue());
                // Seconds and milliseconds are zeroed so the result is a whole minute.
                picked.set(Calendar.SECOND, 0);
                picked.set(Calendar.MILLISECOND, 0);
                // The dialog is dismissed before the callback, which receives epoch milliseconds.
                dismiss();
                if (config.callBack != null) config.callBack.onDateSet(TimePickerDialog.this, picked.getTimeInMillis());
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog and getWindow can be null, hence the checks.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A full-width window at the bottom of the screen, as high as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView barText(Context context, String text, float weight) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int padding = dp(context, 16);
        tv.setPadding(padding, 0, padding, 0);
        // A width of 0 with a positive weight lets the weight alone set the width.
        tv.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return tv;
    }

    /** Adds a wheel over [min, max] (two-digit labels if {@code twoDigits}) and its unit label. */
    private NumberPicker wheel(LinearLayout parent, int min, int max, int value, boolean twoDigits, String unit) {
        Context context = parent.getContext();
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's inner text field, so the keyboard does not open.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (twoDigits) {
            // displayedValues must have exactly max − min + 1 entries, with index i showing min +
            // i. For example, 0..59 gives "00" to "59".
            String[] labels = new String[max - min + 1];
            for (int i = 0; i < labels.length; i++) labels[i] = String.format(Locale.US, "%02d", min + i);
            picker.setDisplayedValues(labels);
        }
        // The value is set after the range so it lies inside it.
        picker.setValue(value);
        // NumberPicker.setTextSize exists only from API 29; the size is converted from sp to
        // pixels. A size of 0 keeps the platform default.
        if (Build.VERSION.SDK_INT >= 29 && config.wheelItemTextSize > 0) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.wheelItemTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        parent.addView(picker);
        // An empty unit adds no label view.
        if (unit != null && unit.length() > 0) {
            TextView label = new TextView(context);
            label.setText(unit);
            label.setTextColor(config.themeColor);
            label.setPadding(dp(context, 4), 0, dp(context, 8), 0);
            parent.addView(label);
        }
        return picker;
    }

    private static int dp(Context context, int dp) {
        // The cast truncates, so 48 dp at density 2.75 gives 132 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Defaults: Type.ALL, the blue theme, empty texts, the current time and no callback. build
     * hands over this same object, so setters called later still change the dialog until its view
     * is created.
     */
    public static class Builder {
        private Type type = Type.ALL;
        private int themeColor = 0xFF1E75DB;
        private String titleString = "";
        private String cancelString = "";
        private String sureString = "";
        private String yearText = "", monthText = "", dayText = "", hourText = "", minuteText = "";
        private long currentMillseconds;
        private int wheelItemTextSize;
        private OnDateSetListener callBack;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.titleString = title;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            this.cancelString = cancel;
            return this;
        }

        public Builder setSureStringId(String sure) {
            this.sureString = sure;
            return this;
        }

        public Builder setYearText(String year) {
            this.yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            this.monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            this.dayText = day;
            return this;
        }

        public Builder setHourText(String hour) {
            this.hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            this.minuteText = minute;
            return this;
        }

        /** Initial time in epoch milliseconds; 0 means now. */
        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        /** Wheel text size in sp (applied where the platform allows it, API 29+). */
        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
