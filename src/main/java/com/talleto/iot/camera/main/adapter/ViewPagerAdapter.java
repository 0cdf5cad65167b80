/*
 * Supplies a two-page ViewPager of guide images. Each page is inflated fresh, loaded with Glide
 * from the resource id at its position and added to the container. The page view itself is the key
 * object that destroyItem removes and that isViewFromObject matches by identity.
 */
package com.talleto.iot.camera.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talleto.iot.camera.R;

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private int[] resIds = new int[]{R.mipmap.im_guide1, R.mipmap.im_guide2};

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return resIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No page views are cached; every call inflates a new view without a parent and adds it to
        // the container by hand.
        View view = View.inflate(context, R.layout.vp_item, null);
        final ImageView iv = view.findViewById(R.id.image);
        Glide.with(context).load(resIds[position]).into(iv);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
