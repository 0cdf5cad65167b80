// Part of the stand-in players (this package's KSYMediaPlayer and com.pili.pldroid.player.PLMediaPlayer): where the
// platform's MediaMetadataRetriever gives no duration (a host without media codecs, such as Robolectric), the duration
// is read from the container header itself: AVI ('avih': microseconds per frame x frames) or MP4 ('mvhd').
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ContainerDuration {
    private static final int HEAD = 1 << 20;

    private ContainerDuration() {
    }

    /** The duration in ms from the media's header, or 0 when it can't be read. */
    public static long read(Context context, String source) {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        byte[] head = new byte[HEAD];
        int n = 0;
        try {
            InputStream in;
            if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(scheme == null ? source : uri.getPath());
            } else if (scheme.startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                in = c.getInputStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            try {
                for (int r; n < HEAD && (r = in.read(head, n, HEAD - n)) > 0; ) n += r;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
        int avih = find(head, n, "avih");
        if (avih >= 0 && avih + 28 <= n) return le(head, avih + 8) * (long) le(head, avih + 24) / 1000; // usPerFrame x frames
        int mvhd = find(head, n, "mvhd");
        if (mvhd >= 0 && mvhd + 36 <= n) {
            boolean v1 = head[mvhd + 4] == 1;
            long scale = be(head, mvhd + (v1 ? 24 : 16), 4), length = be(head, mvhd + (v1 ? 28 : 20), v1 ? 8 : 4);
            return scale > 0 ? length * 1000 / scale : 0;
        }
        return 0;
    }

    private static int find(byte[] b, int n, String tag) {
        outer:
        for (int i = 0; i + 4 <= n; i++) {
            for (int k = 0; k < 4; k++) if (b[i + k] != tag.charAt(k)) continue outer;
            return i;
        }
        return -1;
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    private static long be(byte[] b, int o, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) v = v << 8 | (b[o + i] & 0xff);
        return v;
    }
}
