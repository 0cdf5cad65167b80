// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), not served by any registry:
// a FrameLayout holding the content child; pulling down at the top past the header height (or autoRefresh()) calls
// onRefresh, pulling up at the bottom calls onLoadMore when enabled; finishRefresh()/finishLoadMore() slide back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mTriggerHeight;
    private ClassicsHeader mHeader;
    private ClassicsHeader mFooter;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mState = NONE;
    private float mDownX, mDownY, mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChrome();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureChrome();
    }

    /** Finds the header among the children (XML) or adds the classic one, and adds the footer. */
    private void ensureChrome() {
        if (mHeader == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ClassicsHeader) mHeader = (ClassicsHeader) getChildAt(i);
            }
            if (mHeader == null) {
                mHeader = new ClassicsHeader(getContext());
                addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerHeight, Gravity.TOP));
            }
        }
        if (mFooter == null) {
            mFooter = new ClassicsHeader(getContext());
            addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerHeight, Gravity.BOTTOM));
        }
        applyOffset(mOffset);
    }

    private static final String TEXT_PULL_DOWN = "下拉可以刷新", TEXT_RELEASE_REFRESH = "释放立即刷新",
            TEXT_REFRESHING = "正在刷新...", TEXT_REFRESH_OK = "刷新完成", TEXT_REFRESH_FAILED = "刷新失败",
            TEXT_PULL_UP = "上拉加载更多", TEXT_RELEASE_LOAD = "释放立即加载", TEXT_LOADING = "正在加载...",
            TEXT_LOAD_OK = "加载完成";

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) return child;
        }
        return null;
    }

    private static int height(View v, int fallback) {
        return v.getHeight() > 0 ? v.getHeight() : fallback;
    }

    private void applyOffset(float offset) {
        mOffset = offset;
        View content = content();
        if (content != null) content.setTranslationY(offset);
        if (mHeader != null) mHeader.setTranslationY(Math.max(offset, 0) - height(mHeader, mTriggerHeight));
        if (mFooter != null) mFooter.setTranslationY(height(mFooter, mTriggerHeight) + Math.min(offset, 0));
        if (offset == 0 && mState == NONE && mHeader != null && mFooter != null) {
            mHeader.setState(TEXT_PULL_DOWN, false);
            mFooter.setState(TEXT_PULL_UP, false);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private static boolean canScroll(View v, int direction) {
        if (v == null || v.getVisibility() != VISIBLE) return false;
        if (v.canScrollVertically(direction)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    /** Starts a pull when the gesture went past the slop vertically towards an edge the content cannot scroll past. */
    private boolean startDrag(MotionEvent ev) {
        if (mState != NONE) return false;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) return false;
        ensureChrome();
        if (dy > 0 && mEnableRefresh && !canScroll(content(), -1)) {
            mState = PULL_DOWN;
        } else if (dy < 0 && mEnableLoadMore && !canScroll(content(), 1)) {
            mState = PULL_UP;
        } else {
            return false;
        }
        if (mAnimator != null) mAnimator.cancel();
        mDownY = ev.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                float drag = (ev.getY() - mDownY) / 2;
                float max = mTriggerHeight * 2.5f;
                if (mState == PULL_DOWN) {
                    applyOffset(Math.min(Math.max(drag, 0), max));
                    mHeader.setState(mOffset >= mTriggerHeight ? TEXT_RELEASE_REFRESH : TEXT_PULL_DOWN, false);
                } else if (mState == PULL_UP) {
                    applyOffset(Math.max(Math.min(drag, 0), -max));
                    mFooter.setState(-mOffset >= mTriggerHeight ? TEXT_RELEASE_LOAD : TEXT_PULL_UP, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mState == PULL_DOWN) {
                    if (release && mOffset >= mTriggerHeight) startRefresh();
                    else collapse();
                } else if (mState == PULL_UP) {
                    if (release && -mOffset >= mTriggerHeight) startLoadMore();
                    else collapse();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mState = REFRESHING;
        mHeader.setState(TEXT_REFRESHING, true);
        animateTo(mTriggerHeight);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        mState = LOADING;
        mFooter.setState(TEXT_LOADING, true);
        animateTo(-mTriggerHeight);
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    private void collapse() {
        mState = NONE;
        animateTo(0);
    }

    @Override
    public boolean autoRefresh() {
        if (mState != NONE || !mEnableRefresh) return false;
        ensureChrome();
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != REFRESHING) return;
                mHeader.setState(success ? TEXT_REFRESH_OK : TEXT_REFRESH_FAILED, false);
                collapse();
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != LOADING) return;
                mFooter.setState(TEXT_LOAD_OK, false);
                collapse();
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        ensureChrome();
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        mHeader.setPrimaryColors(colors);
        mFooter.setPrimaryColors(colors);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }
}
