/*
 * Static, synchronized list of open activities. addActivity ignores null and duplicates.
 * Activities can be finished by instance, by exact class, or all at once; each is removed from the
 * list and finish is called only if it is not already finishing.
 */
package com.syveren.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: AppManager
 * @Description: Activity栈管理<br>
 */
public class AppManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The instance is removed even if it was never added.
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public static synchronized void finishActivity(Class<?> cls) {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // Exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                it.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static synchronized void finishAllActivity() {
        // Iterates over a copy, so a change to the list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
