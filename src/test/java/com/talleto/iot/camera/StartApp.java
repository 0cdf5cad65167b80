package com.talleto.iot.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talleto.iot.camera.main.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import server.CloudServer;

/**
 * Starts the app under Robolectric, its host here (README: "Start the app"): the stand-in backend, then MyApplication and the
 * launcher GuideActivity as Android does; prints the texts the launcher shows and saves a screenshot to target/start.png.
 * Not a test of its own (its name is outside Surefire's test patterns): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 takes a free port, and the property points HttpUtil there before the app makes
        // its first request.
        CloudServer server = CloudServer.start(0);
        System.setProperty("api.server", server.baseUrl());
        try {
            // setup() takes the launcher from create to resume, as Android does at launch.
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
            ShadowLooper.idleMainLooper();
            View root = guide.getWindow().getDecorView();
            System.out.println("Backend stand-in at " + server.baseUrl() + "; launcher " + guide.getLocalClassName() + " shows:");
            printTexts(root);
            // At least 1x1, because createBitmap throws on a zero width or height, which a root
            // that was never laid out would have.
            Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory, and opening fails if the target
            // folder does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            // Stopped even when the launcher fails, so the port and server threads are released.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
