package com.talleto.iot.camera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.ComApplication;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.util.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import server.CloudServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in backend on a free loopback port, HttpUtil pointed at it, and helpers to wait for
 * the app's asynchronous answers (HttpUtil and the P2P threads deliver through the main Looper).
 */
public abstract class AppTestSupport {

    /** One external storage for all tests of a run: the app keeps its media folder (Config.RECORD_FILE_PATH) in a static. */
    private static Path externalStorage;

    protected CloudServer server;

    /** The screens this test started and has not destroyed yet, and those of them now resumed. */
    private final List<Activity> open = new ArrayList<>();
    private final List<Activity> resumed = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle state) { open.add(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { resumed.add(a); }
        @Override public void onActivityPaused(Activity a) { resumed.remove(a); }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) { open.remove(a); }
    };

    /**
     * Pauses and destroys the screens a test left open, as leaving the app would: their threads (a live view's decoder
     * and audio threads, its P2P session with the stand-in camera) and timers would otherwise run on through the later
     * tests of the same JVM.
     */
    private void closeScreens() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker);
        List<Activity> left = new ArrayList<>(open);
        Collections.reverse(left);
        for (Activity a : left) {
            try {
                if (resumed.contains(a)) InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            } catch (RuntimeException e) {
                System.err.println("closing " + a.getLocalClassName() + ": " + e);
            }
        }
        open.clear();
        resumed.clear();
    }

    @Before
    public void startBackend() throws IOException {
        if (externalStorage == null) {
            externalStorage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(externalStorage);
        ShadowEnvironment.setExternalStoragePublicDirectory(externalStorage);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        server = CloudServer.start(0);
        System.setProperty("api.server", server.baseUrl());
    }

    @After
    public void stopBackend() {
        closeScreens();
        server.stop();
        System.clearProperty("api.server");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main Looper until the condition holds, its clock moving on with the time waited (the screens' delayed
     * work and timers run as on a phone); fails after the timeout.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next screen started, passing over the system's permission requests (the home screen asks for some). */
    public static Intent nextIntent(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && isPermissionRequest(intent));
        return intent;
    }

    /** Whether a started intent is the system's permission request rather than a screen of the app. */
    public static boolean isPermissionRequest(Intent intent) {
        return "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction());
    }

    /** The text view under v (v included) showing exactly that text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    /**
     * Taps what the user sees, as a finger does: a press and a release at the middle of v, dispatched through its
     * window's root, so the tap reaches whichever view there holds the listener (v itself, or the row enclosing it).
     */
    public static void tap(View v) {
        ShadowLooper.idleMainLooper();
        tap(v, v.getRootView());
    }

    /** As {@link #tap(View)}, dispatched through an ancestor of v instead: a list the test laid out itself. */
    public static void tap(View v, View through) {
        assertTrue("nothing to tap: " + v + " is " + v.getWidth() + "x" + v.getHeight() + " or not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        int[] at = new int[2], from = new int[2];
        v.getLocationInWindow(at);
        through.getLocationInWindow(from);
        float x = at[0] - from[0] + v.getWidth() / 2f, y = at[1] - from[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        through.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        through.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps, through a list, a view in one of its rows: a picture itself, a row or a row's button (a container) on its text. */
    public static void tapInList(View v, View list) {
        tap(v instanceof ViewGroup ? textOf(v) : v, list);
    }

    /** The first text shown inside a row or a row's button (the container the code listens on): where a finger taps it. */
    public static TextView textOf(View row) {
        TextView text = shownText(row);
        assertNotNull("no text shown in " + row, text);
        return text;
    }

    private static TextView shownText(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView hit = shownText(((ViewGroup) v).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }

    /**
     * Waits until the screen has started another (the app may start it from a backend or camera answer), passing over
     * the permission requests the home screen makes meanwhile.
     */
    public static void awaitStart(Activity from) {
        waitFor("a screen started from " + from.getLocalClassName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && isPermissionRequest(next)) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
    }

    /** Presses the positive button of the dialog on screen (framework or support AlertDialog). */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Points the app at a backend that takes requests and answers none; once {@code requests} of them wait, the user
     * leaves ({@code leave}) and the connections break, so that each request fails after its screen is gone.
     */
    public static void leaveWhileWaiting(int requests, Runnable ask, Runnable leave) throws IOException {
        String backend = System.getProperty("api.server");
        List<Socket> waiting = new CopyOnWriteArrayList<>();
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) waiting.add(stalled.accept());
                } catch (IOException closed) {
                    // the test is done with it
                }
            }).start();
            System.setProperty("api.server", "http://" + stalled.getInetAddress().getHostAddress() + ":" + stalled.getLocalPort());
            ask.run();
            waitFor(requests + " requests waiting", () -> waiting.size() >= requests);
            leave.run();
        } finally {
            System.setProperty("api.server", backend);
        }
        for (Socket s : waiting) s.close();
        long delivered = System.currentTimeMillis() + 1000;
        waitFor("the failures delivered", () -> System.currentTimeMillis() > delivered);
    }

    /** Posts to the backend stand-in as the logged-in app does (HttpUtil with the saved token); returns the answer. */
    public static BaseVo<Object> api(String path, Object... kv) {
        RequestDataBase base = new RequestDataBase(context());
        for (int i = 0; i < kv.length; i += 2) {
            base.put((String) kv[i], kv[i + 1]);
        }
        return post(path, base, new TypeToken<BaseVo<Object>>() {
        }.getType());
    }

    /** The same, parsed into the caller's type; without a request body it is a GET. */
    public static <T> BaseVo<T> post(String path, RequestDataBase base, Type type) {
        final Object[] answer = new Object[1];
        HttpCallback<BaseVo<T>> callback = new HttpCallback<BaseVo<T>>() {
            @Override
            public void onSuccess(String url, BaseVo<T> vo) {
                answer[0] = vo;
            }

            @Override
            public void onError(String url, Exception e) {
                answer[0] = e;
            }
        };
        if (base == null) {
            HttpUtil.getInstance().get("https://api.example" + path, type, callback);
        } else {
            HttpUtil.getInstance().post("https://api.example" + path, base, type, callback);
        }
        waitFor(path, () -> answer[0] != null);
        if (!(answer[0] instanceof BaseVo)) {
            throw new AssertionError(path + ": " + answer[0]);
        }
        @SuppressWarnings("unchecked") BaseVo<T> vo = (BaseVo<T>) answer[0];
        return vo;
    }

    /** A user made on the backend and logged in the way LoginActivity saves a login (its own job has its own test). */
    protected UserVo loginAs(String loginName, String password) {
        server.addUser(loginName, password);
        RequestDataBase base = new RequestDataBase(context());
        base.put("loginName", loginName);
        base.put("password", password);
        base.put("loginType", 0);
        UserVo user = AppTestSupport.<UserVo>post("/api/user/login", base, new TypeToken<BaseVo<UserVo>>() {
        }.getType()).getResult();
        DataUtil.setLoginMode(context(), false);
        PreferencesUtil.putString(ComApplication.getContext(), "token", user.getToken());
        DataUtil.getInstance().saveUserData(context(), user);
        AccountUtil.getInstance().login(context());
        return user;
    }
}
