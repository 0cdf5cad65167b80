package com.talleto.iot.camera.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talleto.iot.camera.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Navigation through the family screens' own controls, and reads of the backend's state through its API. */
final class FamilySupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private FamilySupport() {
    }

    /** The activity the last click started, created from that intent as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Reads the next started activity only after AppTestSupport.awaitStart has returned for
        // the screen that was clicked.
        AppTestSupport.awaitStart(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        // Compares class names, so the started screen must be exactly cls and not a subclass.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted to the main Looper, so the caller sees its result at
        // once.
        ShadowLooper.idleMainLooper();
    }

    /** Lays out the list (a RecyclerView or a ListView) and returns the row showing that text, or null. */
    static View row(ViewGroup list, String text) {
        // Rows exist as children only after a layout. At 1080 by 4000 px, a row that falls below
        // 4000 px is not a child and returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) if (AppTestSupport.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    /** Clicks the list row showing that text (ListView rows through the list's item click). */
    static void clickRow(ViewGroup list, String text) {
        View row = row(list, text);
        assertNotNull("no row " + text, row);
        if (list instanceof ListView) {
            ListView lv = (ListView) list;
            // ListView rows carry no click listener of their own. The list's item click needs the
            // row's position and id.
            int pos = lv.getPositionForView(row);
            lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types into the latest AlertDialog's field and presses its positive button. */
    static void confirmDialog(int fieldId, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        ((EditText) d.findViewById(fieldId)).setText(text);
        AppTestSupport.confirm();
    }

    /** One backend call with the given user's token; returns the envelope. */
    static JsonObject asUser(String baseUrl, String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // With a null token no "token" header is sent, and the call is made as no user.
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream os = c.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an HTTP error status, so a 4xx or 5xx response fails the
            // test here instead of returning an envelope.
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any I/O or parse failure becomes a test failure, so callers declare no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** A field of every object in the result array (or the result's "result" array). */
    static List<String> names(JsonObject envelope, String field) {
        JsonElement r = envelope.get("result");
        // Paged results nest the array one level deeper, under result.result.
        if (r.isJsonObject()) r = r.getAsJsonObject().get("result");
        List<String> out = new ArrayList<>();
        // Every element must carry the field. A missing one throws NullPointerException.
        for (JsonElement e : r.getAsJsonArray()) out.add(e.getAsJsonObject().get(field).getAsString());
        return out;
    }
}
