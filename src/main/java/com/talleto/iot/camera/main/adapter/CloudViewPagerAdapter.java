/*
 * Pager adapter that serves fragments from a list the caller supplies, one page per entry in list
 * order.
 */
package com.talleto.iot.camera.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of the cloud-camera screen (cloud videos, smart images), one fragment each. */
public class CloudViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public CloudViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager asks for no items.
        return fragments == null ? 0 : fragments.size();
    }
}
