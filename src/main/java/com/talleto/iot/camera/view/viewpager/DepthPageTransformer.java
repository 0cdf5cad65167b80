package com.talleto.iot.camera.view.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth transition: the page leaving to the left slides out normally, while the page on the right
 * stays in place, fading in and growing from 75% as it comes forward.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one width away are hidden.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Example at position 0.5: alpha is 0.5, the translation of -0.5 width cancels the
            // slide so the page stays put, and the scale is 0.75 + 0.25 * 0.5 = 0.875.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
