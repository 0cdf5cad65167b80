// Stand-in for com.haibin.calendarview.CalendarView (haibin CalendarView 3.x, single-select month view), not served by
// any registry: one View drawing a month grid (Sunday first) with Canvas. scrollToNext/scrollToPre move months, a tap
// reports the day through OnCalendarSelectListener unless the intercept listener refuses it, days outside the calendar's
// range (1971-01-01 .. 2055-12-31, the real defaults) go to onCalendarOutOfRange, days in setSchemeDate get a marker.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws one month at a time on a single Canvas and handles taps and horizontal swipes itself,
 * where the library's CalendarView is a layout of paged month views. The shown month, the selected
 * day and the scheme map are shared by drawing, tapping and scrolling.
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int MIN_YEAR = 1971, MAX_YEAR = 2055;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTouchSlop;
    private final int mWeekBarHeight;
    private int mItemHeight;
    private boolean mMonthViewScrollable = true;
    private int mYear, mMonth;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarInterceptListener mInterceptListener;
    private float mDownX, mDownY;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWeekBarHeight = (int) (40 * mDensity);
        mItemHeight = (int) (46 * mDensity);
        mYear = getCurYear();
        mMonth = getCurMonth();
        mSelected = day(mYear, mMonth, getCurDay());
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * In the real lib this sets the range of a range-select calendar and is ignored by a single-select one (whose
     * listeners the app uses); the app passes a fixed 2010..2019 range, so honouring it would reject every recent day.
     */
    public final void setSelectCalendarRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
    }

    public final void setCalendarItemHeight(int calendarItemHeight) {
        mItemHeight = calendarItemHeight;
        requestLayout();
        invalidate();
    }

    public final void setMonthViewScrollable(boolean monthViewScrollable) {
        mMonthViewScrollable = monthViewScrollable;
    }

    public final void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes == null ? new HashMap<String, Calendar>() : schemes;
        invalidate();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public final void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    /**
     * The smoothScroll flag is ignored, so the month changes at once, whereas the library animates
     * the page change when the flag is true.
     */
    public void scrollToNext(boolean smoothScroll) {
        if (mYear < MAX_YEAR || mMonth < 12) showMonth(mMonth == 12 ? mYear + 1 : mYear, mMonth % 12 + 1);
    }

    public void scrollToPre(boolean smoothScroll) {
        if (mYear > MIN_YEAR || mMonth > 1) showMonth(mMonth == 1 ? mYear - 1 : mYear, mMonth == 1 ? 12 : mMonth - 1);
    }

    /**
     * Changing month here neither moves the selection nor calls the select listener, whereas the
     * library in its default select mode picks a day of the new month and reports it through
     * onCalendarSelect with isClick false.
     */
    private void showMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        invalidate();
    }

    private Calendar day(int year, int month, int d) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(d);
        Calendar scheme = mSchemes == null ? null : mSchemes.get(c.toString());
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private static boolean inRange(Calendar c) {
        return c.getYear() >= MIN_YEAR && c.getYear() <= MAX_YEAR;
    }

    /** Column of the 1st of the shown month, Sunday = 0. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mItemHeight * 7 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(mWeekBarHeight + mItemHeight * 6, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * mDensity);
        mTextPaint.setColor(0xFF666666);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), mWeekBarHeight / 2f + 4 * mDensity, mTextPaint);
        }
        mTextPaint.setTextSize(15 * mDensity);
        int first = firstColumn();
        int curYear = getCurYear(), curMonth = getCurMonth(), curDay = getCurDay();
        for (int d = 1, n = daysInMonth(); d <= n; d++) {
            int cell = first + d - 1;
            float cx = cellWidth * (cell % 7 + 0.5f);
            float cy = mWeekBarHeight + mItemHeight * (cell / 7 + 0.5f);
            Calendar c = day(mYear, mMonth, d);
            boolean enabled = inRange(c) && (mInterceptListener == null || !mInterceptListener.onCalendarIntercept(c));
            if (c.equals(mSelected)) {
                mFillPaint.setColor(0xFF46A3FF);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, mItemHeight) * 0.4f, mFillPaint);
            }
            if (c.getScheme() != null) {
                mFillPaint.setColor(c.getSchemeColor());
                canvas.drawCircle(cx, cy + mItemHeight * 0.3f, 3 * mDensity, mFillPaint);
            }
            boolean today = mYear == curYear && mMonth == curMonth && d == curDay;
            mTextPaint.setColor(c.equals(mSelected) ? Color.WHITE : !enabled ? 0xFFCCCCCC : today ? 0xFFFF4040 : 0xFF333333);
            canvas.drawText(String.valueOf(d), cx, cy + 5 * mDensity, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
                if (Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
                    performClick();
                    onTap(event.getX(), event.getY());
                } else if (mMonthViewScrollable && Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) scrollToNext(true);
                    else scrollToPre(true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        if (y < mWeekBarHeight || getWidth() <= 0) return;
        int row = (int) ((y - mWeekBarHeight) / mItemHeight);
        int col = Math.min(6, (int) (x / (getWidth() / 7f)));
        int d = row * 7 + col - firstColumn() + 1;
        if (row > 5 || d < 1 || d > daysInMonth()) return;
        Calendar c = day(mYear, mMonth, d);
        if (!inRange(c)) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(c);
            return;
        }
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(c)) {
            mInterceptListener.onCalendarInterceptClick(c, true);
            return;
        }
        mSelected = c;
        invalidate();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(c, true);
    }
}
