/*
 * Main-looper Handler that holds its target through a weak reference and passes it to the abstract
 * handleMessage. The target is null once it has been garbage collected, so implementations must
 * check it.
 */
package com.syveren.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * @ClassName: HandlerUtil
 * @Description: 弱引用Handler，静态内部类继承使用，防止内存泄漏<br>
 */
public abstract class HandlerUtil<T> extends Handler {

    private final WeakReference<T> reference;

    public HandlerUtil(T target) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        handleMessage(reference.get(), msg);
    }

    public abstract void handleMessage(T target, Message msg);
}
