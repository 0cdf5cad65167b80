/*
 * Stores the application instance in a static field during onCreate so code without a Context can
 * reach one; getContext returns null before that.
 */
package com.syveren.common;

import android.app.Application;
import android.content.Context;

/**
 * @ClassName: ComApplication
 * @Description: 公用Application，保存全局Context<br>
 */
public class ComApplication extends Application {

    private static ComApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
