/*
 * Supplies ViewPager pages, each made of an image and two texts, and cycles through three resource
 * arrays without end. getCount reports Integer.MAX_VALUE whenever images exist, and
 * instantiateItem maps each position back onto the arrays by remainder. Each image tap is
 * forwarded to an optional AdapterView listener along with the raw pager position.
 */
package com.talleto.iot.camera.main.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.iot.camera.R;

public class ServicesViewPagerAdapter extends PagerAdapter {

    /**
     * Parallel arrays of resource ids, each indexed by position modulo its own length, so their
     * lengths may differ; an empty text array would make that remainder divide by zero.
     */
    private int[] imagesResource;
    private int[] text1Resources;
    private int[] text2Resources;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ServicesViewPagerAdapter(int[] imagesResource,int[] tvResources, int[] tv2Resources, Context context) {
        this.imagesResource = imagesResource;
        this.text1Resources = tvResources;
        this.text2Resources = tv2Resources;
        this.context = context;
    }


    //提供接口，以供外部调用
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getCount() {
        //设置ViewPager的轮播效果
        return imagesResource != null && imagesResource.length > 0 ? Integer.MAX_VALUE : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.services_page_layout, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView tv_context1=view.findViewById(R.id.tv_context1);
        TextView tv_context2=view.findViewById(R.id.tv_context2);
        // Example: with 3 images, position 7 shows image 7 % 3 = 1.
        imageView.setImageResource(imagesResource[position % imagesResource.length]);
        tv_context1.setText(text1Resources[position % text1Resources.length]);
        tv_context2.setText(text2Resources[position % text2Resources.length]);
        container.addView(view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The parent argument is null, the position is the raw pager position (it can
                    // exceed the array length), and the id slot carries the ImageView's view id.
                    onItemClickListener.onItemClick(null, v, position, imageView.getId());
                }
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page key is the inflated view itself, so an identity comparison matches them.
        return view == object;
    }


}
