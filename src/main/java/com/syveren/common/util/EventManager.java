/*
 * Singleton event bus that delivers an (data, event) pair to every registered listener on the main
 * thread. A call from the main thread dispatches synchronously before sendEvent returns; a call
 * from another thread posts the dispatch to a main-looper Handler. The copy-on-write list lets
 * listeners register or unregister during a dispatch, and each dispatch walks a snapshot.
 */
package com.syveren.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName: EventManager
 * @Description: 全局事件通知，监听者在主线程收到事件<br>
 */
public class EventManager {

    public interface OnNotifyListener {
        void onNotify(Object data, String event);
    }

    private static final EventManager instance = new EventManager();
    private final List<OnNotifyListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EventManager() {
    }

    public static EventManager getInstance() {
        return instance;
    }

    public void registerListener(OnNotifyListener listener) {
        // Null and an already registered listener are ignored, so a listener is called once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(OnNotifyListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void sendEvent(final Object data, final String event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(data, event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(data, event);
                }
            });
        }
    }

    private void dispatch(Object data, String event) {
        for (OnNotifyListener listener : listeners) {
            listener.onNotify(data, event);
        }
    }
}
