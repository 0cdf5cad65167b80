// Stand-in for the vendor cloud's file and web hosts: snapshots, message attachments, cloud recordings and portraits
// (images and MJPEG AVI clips generated in code), the FAQ pages and the PayPal checkout page.
package server;

import com.sun.net.httpserver.HttpExchange;
import server.CloudServer.Msg;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Media {

    /** Length of the clip attached to a video message. */
    static final int VIDEO_SECONDS = 3;
    private static final int W = 160, H = 90, FPS = 2;
    private static final Pattern FILE = Pattern.compile("/media/(msg|cloud|portrait)/([0-9]+)(s?)\\.(jpg|png|avi)");

    private Media() {
    }

    /** Answers a media, FAQ or pay page; false when the path is none of those. */
    static boolean serve(CloudServer s, HttpExchange ex, String path) throws IOException {
        Matcher m = FILE.matcher(path);
        if (path.matches("/(app|html)/faq/(zh|ja|en)\\.html")) {
            html(ex, faq(path.substring(path.length() - 7, path.length() - 5)));
            return true;
        }
        // This page only shows the order, its amount and whether it is paid, and offers no way to
        // pay, unlike a real PayPal checkout; an order becomes paid only through Services.paid.
        if (path.equals("/pay/paypal")) {
            String q = ex.getRequestURI().getQuery();
            synchronized (s) {
                Services.Order o = Services.order(s, q == null ? null : q.replaceFirst("^.*orderNo=([^&]*).*$", "$1"));
                html(ex, o == null ? "<h1>PayPal</h1><p>Unknown order.</p>"
                    : "<h1>PayPal checkout</h1><p>Order " + o.orderNo + ": " + o.plan.name + "</p><p>Amount: "
                    + String.format("%.2f", o.plan.sellingPrice) + "</p><p id=\"status\">" + (o.paid ? "Paid" : "Waiting for payment") + "</p>");
            }
            return true;
        }
        if (!m.matches()) return false;
        long id = Long.parseLong(m.group(2));
        String ext = m.group(4);
        boolean known;
        synchronized (s) {
            switch (m.group(1)) {
                case "portrait":
                    known = s.users.containsKey(id) && ext.equals("png");
                    break;
                case "cloud":
                    known = Services.hasVideo(s, id) && m.group(3).isEmpty() && !ext.equals("png");
                    break;
                default:
                    Msg msg = s.messages.get(id);
                    known = msg != null && (s.baseUrl() + path).equals(m.group(3).isEmpty() ? msg.attach : msg.snapshot);
            }
        }
        if (!known) return false;
        byte[] data = ext.equals("avi") ? avi(id, m.group(1).equals("cloud") ? 10 : VIDEO_SECONDS)
            : image(frame(id, 0), ext.equals("png") ? "png" : "jpg");
        CloudServer.reply(ex, 200, ext.equals("avi") ? "video/x-msvideo" : ext.equals("png") ? "image/png" : "image/jpeg", data);
        return true;
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help</title></head><body>" + body + "</body></html>";
        CloudServer.reply(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String faq(String lang) {
        Map<String, String[]> qa = new java.util.HashMap<>();
        qa.put("zh", new String[]{"常见问题", "设备无法连接怎么办？", "请确认设备已通电并连接到 2.4G Wi-Fi，然后重新添加设备。"});
        qa.put("ja", new String[]{"よくある質問", "デバイスに接続できません", "電源と 2.4G Wi-Fi の接続を確認してから、もう一度追加してください。"});
        qa.put("en", new String[]{"FAQ", "The device cannot connect", "Check that the device is powered and on a 2.4G Wi-Fi network, then add it again."});
        String[] t = qa.get(lang);
        return "<h1>" + t[0] + "</h1><h3>" + t[1] + "</h3><p>" + t[2] + "</p>";
    }

    /** A test-card picture whose colour follows the seed, with a bar that moves from frame to frame. */
    static BufferedImage frame(long seed, int frame) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        int base = (int) (seed * 2654435761L);
        int bar = (frame * 16) % W;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int r = (base >> 16 & 0xff) * x / W, g = (base >> 8 & 0xff) * y / H, b = base & 0xff;
                img.setRGB(x, y, x >= bar && x < bar + 12 ? 0xffffff : r << 16 | g << 8 | b);
            }
        }
        return img;
    }

    static byte[] image(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A Motion-JPEG AVI clip (RIFF, one video stream, idx1 index). */
    static byte[] avi(long seed, int seconds) {
        int n = seconds * FPS, max = 0;
        ByteArrayOutputStream movi = new ByteArrayOutputStream(), idx = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            byte[] f = image(frame(seed, i), "jpg");
            int offset = 4 + movi.size();
            write(movi, chunk("00dc", f));
            write(idx, bytes("00dc", 0x10, offset, f.length));
            max = Math.max(max, f.length);
        }
        byte[] avih = bytes(1000000 / FPS, max * FPS, 0, 0x10, n, 0, 1, max, W, H, 0, 0, 0, 0);
        byte[] strh = bytes("vids", "MJPG", 0, 0, 0, 1, FPS, 0, n, max, -1, 0, (short) 0, (short) 0, (short) W, (short) H);
        byte[] strf = bytes(40, W, H, (short) 1, (short) 24, "MJPG", W * H * 3, 0, 0, 0, 0);
        byte[] hdrl = list("hdrl", chunk("avih", avih), list("strl", chunk("strh", strh), chunk("strf", strf)));
        return chunk("RIFF", bytes("AVI ", hdrl, list("movi", movi.toByteArray()), chunk("idx1", idx.toByteArray())));
    }

    private static byte[] list(String type, byte[]... parts) {
        return chunk("LIST", bytes(type, parts));
    }

    private static byte[] chunk(String id, byte[] data) {
        return bytes(id, data.length, data, new byte[data.length % 2]);
    }

    /** Little-endian: Integer 4 bytes, Short 2 bytes, String a FOURCC, byte[] / byte[][] raw. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof Integer) {
                int v = (Integer) p;
                write(out, new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
            } else if (p instanceof Short) {
                short v = (Short) p;
                write(out, new byte[]{(byte) v, (byte) (v >> 8)});
            } else if (p instanceof String) {
                write(out, ((String) p).getBytes(StandardCharsets.US_ASCII));
            } else if (p instanceof byte[][]) {
                for (byte[] b : (byte[][]) p) write(out, b);
            } else {
                write(out, (byte[]) p);
            }
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }
}
