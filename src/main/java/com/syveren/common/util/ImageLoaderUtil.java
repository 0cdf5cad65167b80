/*
 * Builds Universal Image Loader display options. Each preset sets one placeholder drawable for the
 * loading, empty-URI and failure states and caches in memory and on disk, except one preset that
 * disables caching.
 */
package com.syveren.common.util;

import com.syveren.common.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderUtil {

    /**
     * Preset using the discussion placeholder for all three states.
     */
    public static DisplayImageOptions getDefaultImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_discuss_default)
                .showImageForEmptyUri(R.mipmap.ic_discuss_default)
                .showImageOnFail(R.mipmap.ic_discuss_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Preset for banner images, using the ad background placeholder.
     */
    public static DisplayImageOptions getBannerImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_ad_bg)
                .showImageForEmptyUri(R.mipmap.ic_ad_bg)
                .showImageOnFail(R.mipmap.ic_ad_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Preset for menu images, using the menu background placeholder.
     */
    public static DisplayImageOptions getMenuImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_menu_bg)
                .showImageForEmptyUri(R.mipmap.ic_menu_bg)
                .showImageOnFail(R.mipmap.ic_menu_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Turns off both memory and disk caching and sets no placeholder images.
     */
    public static DisplayImageOptions getNoCashImageOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
    }

    /**
     * Preset for portrait images, using its own default placeholder.
     */
    public static DisplayImageOptions getPortraitImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_wd)
                .showImageForEmptyUri(R.mipmap.ic_default_wd)
                .showImageOnFail(R.mipmap.ic_default_wd)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


}
