package com.talleto.iot.camera.playback;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the play-back tests: set-up that other screens do, and driving screens as a user does. */
final class PlaybackSupport {
    private PlaybackSupport() {
    }

    /** Binds a factory camera to the logged-in account as the device-adding screens finish (/api/device/bind). */
    static void bind(String deviceNo) {
        AppTestSupport.api("/api/device/bind", "deviceNo", deviceNo, "deviceName", deviceNo);
    }

    /** Runs the main Looper, moving its clock on 100 ms a turn, until the condition holds (30 s at most). */
    static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The logged-in home (MainActivity, home tab) with its device list loaded. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        final RecyclerView list = main.findViewById(R.id.gly_device);
        until("home device list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The view of a RecyclerView's item, laid out as on screen. */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        return holder.itemView;
    }

    /** Taps, through the laid-out list, the view with that id in the item at that position: a picture itself, a row on its text. */
    static void tapItem(RecyclerView list, int position, int viewId) {
        AppTestSupport.tapInList(item(list, position).findViewById(viewId), list);
    }

    /** Starts the activity the given one asked for, as Android does. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return open(from, expected).get();
    }

    /** As {@link #next}, keeping the controller (to pause and resume the screen). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        AppTestSupport.awaitStart(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getLocalClassName(), intent);
        if (intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().visible();
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void result(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The view of the screen's fragment of that class (e.g. a tab of a ViewPager). */
    static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        until(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return true;
            return false;
        });
        return fragment(activity, type).getView();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }
}
