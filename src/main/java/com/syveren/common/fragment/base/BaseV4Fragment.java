/*
 * Support library counterpart of BaseFragment with the same behavior. Subclasses supply initView
 * and initData, and top_rll is padded by the status bar height when translucency applies. The post
 * helpers share one static Handler and skip work once the fragment is detached.
 */
package com.syveren.common.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syveren.common.R;
import com.syveren.common.util.AppUtil;

public abstract class BaseV4Fragment extends Fragment {

    private int containerId; // 父视图的id
    /**
     * Shared across all instances of this class and bound to the thread that loads the class.
     */
    private static final Handler handler = new Handler();
    private boolean destroyed;

    public abstract void initView();

    public abstract void initData();

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returning false skips the header padding in onActivityCreated.
     */
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isTranslucent() && AppUtil.isSupportTranslucent()) {
            int height = AppUtil.getStatusBarHeight(getActivity());
            View view = getView().findViewById(R.id.top_rll);
            if (view != null) {
                view.setPadding(0, height, 0, 0);
                // The height grows by the same amount as the padding, so the header's content area
                // keeps its original size.
                view.getLayoutParams().height += height;
            }
        }
    }

    /**
     * Only valid once getView returns the created view; the cast target comes from the caller.
     */
    protected <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    protected final Handler getHandler() {
        return handler;
    }

    protected final void postRunnable(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the task if the fragment was detached before the queued task ran.
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        });
    }

    protected final void postDelayed(final Runnable runnable, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same detach check, made once the delay has passed.
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        }, delay);
    }
}
