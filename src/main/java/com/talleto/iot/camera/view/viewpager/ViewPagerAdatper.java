/*
 * Gives the pager pages from the list passed in at construction. The list is kept by reference,
 * and a null list yields zero pages. Each page view is its own key.
 */
package com.talleto.iot.camera.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pager over a fixed list of already inflated pages. */
public class ViewPagerAdatper extends PagerAdapter {

    private final List<View> views;

    public ViewPagerAdatper(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so it is first taken off any previous one. Otherwise
        // addView would throw IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
