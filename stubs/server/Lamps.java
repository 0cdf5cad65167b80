// Stand-in for the vendor cloud's smart-speaker/lamp services: lamp control and timed tasks (/api/lamp/*), alarm clocks
// (/api/alarm/*), notes (/api/note/*) and the alarm ring catalogue (/api/music/alarm/list).
package server;

import server.CloudServer.Dev;
import server.CloudServer.Fail;
import server.CloudServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.CloudServer.map;

final class Lamps {

    private Lamps() {
    }

    static void install(CloudServer s) {
        List<Object> rings = new ArrayList<>();
        String[][] ringNames = {{"Morning", "18"}, {"Birds", "25"}, {"Chime", "12"}, {"Classic bell", "9"}, {"Rain", "30"}};
        for (int i = 0; i < ringNames.length; i++) rings.add(map("id", (long) i + 1, "name", ringNames[i][0], "time", Integer.parseInt(ringNames[i][1])));
        s.on("/api/music/alarm/list", r -> {
            r.user();
            return rings;
        });

        s.on("/api/lamp/open", r -> lamp(s, r, 1));
        s.on("/api/lamp/close", r -> lamp(s, r, 0));
        s.on("/api/lamp/brighten", r -> {
            Dev d = Devices.settable(s, r);
            int b = r.num("brightness", -1);
            if (b < 0 || b > 100) throw new Fail(400, "brightness must be 0-100");
            d.detail.put("brightness", b);
            s.push(d.deviceNo, "{\"cmd\":3,\"result\":{\"bar\":" + b + "}}");
            return null;
        });
        s.on("/api/lamp/setting/color", r -> {
            Devices.settable(s, r).detail.put("rgb", rgb(r));
            return null;
        });
        s.on("/api/lamp/switch", r -> {
            Dev d = Devices.settable(s, r);
            if (r.has("id")) record(s, r, "lamp", d).put("status", r.num("status", 0));
            else d.detail.put("smartMode", r.num("status", 0)); // the intelligent mode, 0 = on (LightingSettingActivity)
            return null;
        });
        s.on("/api/lamp/list", r -> list(s, "lamp", Devices.seen(s, r)));
        s.on("/api/lamp/save", r -> saveLamp(s, r, null));
        s.on("/api/lamp/update", r -> saveLamp(s, r, r.id("id")));
        s.on("/api/lamp/delete", r -> delete(s, r, "lamp"));

        s.on("/api/alarm/list", r -> list(s, "alarm", Devices.seen(s, r)));
        s.on("/api/alarm/save", r -> saveAlarm(s, r, null));
        s.on("/api/alarm/update", r -> saveAlarm(s, r, r.id("id")));
        s.on("/api/alarm/delete", r -> delete(s, r, "alarm"));
        s.on("/api/alarm/switch", r -> {
            record(s, r, "alarm", Devices.settable(s, r)).put("status", r.num("start", 0));
            return null;
        });

        s.on("/api/note/list", r -> list(s, "note", Devices.seen(s, r)));
        s.on("/api/note/save", r -> saveNote(s, r, null));
        s.on("/api/note/update", r -> saveNote(s, r, r.id("id")));
        s.on("/api/note/delete", r -> delete(s, r, "note"));
    }

    private static Object lamp(CloudServer s, Req r, int on) {
        Dev d = Devices.settable(s, r);
        d.detail.put("lampStatus", on == 1 ? 0 : 1); // as LightingActivity reads it: 0 = on
        if (on == 1 && r.has("rgb")) d.detail.put("rgb", rgb(r));
        s.push(d.deviceNo, "{\"cmd\":" + (on == 1 ? 0 : 1) + "}"); // the lamp reports its new state: cmd 0 on, 1 off
        return null;
    }

    private static String rgb(Req r) {
        String c = r.need("rgb").replace("#", "").toLowerCase();
        if (!c.matches("[0-9a-f]{6}")) throw new Fail(400, "rgb must be rrggbb");
        return c;
    }

    private static List<Object> list(CloudServer s, String kind, Dev d) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : s.records.values()) if (kind.equals(m.get("kind")) && d.deviceNo.equals(m.get("deviceNo"))) out.add(m);
        return out;
    }

    /** The row named by "id" (or a new one when id is null) of that kind on that device. */
    private static Map<String, Object> record(CloudServer s, Req r, String kind, Dev d) {
        Map<String, Object> m = s.records.get(r.id("id"));
        if (m == null || !kind.equals(m.get("kind")) || !d.deviceNo.equals(m.get("deviceNo"))) throw new Fail(404, "no such " + kind);
        return m;
    }

    private static Map<String, Object> row(CloudServer s, Req r, String kind, Long id) {
        Dev d = Devices.settable(s, r);
        if (id != null) return record(s, r, kind, d);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", s.nextId());
        m.put("kind", kind);
        m.put("deviceNo", d.deviceNo);
        s.records.put((Long) m.get("tid"), m);
        return m;
    }

    private static Object delete(CloudServer s, Req r, String kind) {
        Map<String, Object> m = s.records.get(r.id("id"));
        if (m == null || !kind.equals(m.get("kind"))) throw new Fail(404, "no such " + kind);
        r.p.put("deviceNo", new com.google.gson.JsonPrimitive((String) m.get("deviceNo")));
        Devices.settable(s, r);
        s.records.remove(m.get("tid"));
        return null;
    }

    private static String weeks(Req r) {
        int[] w = r.ints("weeks");
        if (w == null || w.length == 0) throw new Fail(400, "choose at least one weekday");
        return Arrays.toString(w).replace(" ", "");
    }

    private static Object saveLamp(CloudServer s, Req r, Long id) {
        String start = r.need("startTime"), end = r.need("endTime"), weeks = weeks(r);
        if (start.compareTo(end) >= 0) throw new Fail(1018, "the start time must be before the end time");
        Map<String, Object> m = row(s, r, "lamp", id);
        m.put("startTime", start);
        m.put("endTime", end);
        m.put("weeks", weeks);
        m.put("status", r.num("status", 0));
        return null;
    }

    private static Object saveAlarm(CloudServer s, Req r, Long id) {
        String time = r.need("time"), weeks = weeks(r);
        Map<String, Object> m = row(s, r, "alarm", id);
        m.put("name", r.str("name"));
        m.put("ring", r.str("ring"));
        m.put("time", time);
        m.put("weeks", weeks);
        m.put("status", r.num("status", 0));
        return null;
    }

    private static Object saveNote(CloudServer s, Req r, Long id) {
        long when;
        try {
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.need("time")).getTime();
        } catch (ParseException e) {
            throw new Fail(400, "time must be yyyy-MM-dd HH:mm:ss");
        }
        String content = r.need("content");
        Map<String, Object> m = row(s, r, "note", id);
        m.put("content", content);
        m.put("time", String.valueOf(when));
        m.put("remind", r.num("remind", 0));
        m.put("repeat", r.num("repeat", 0));
        m.put("status", r.num("status", 0));
        m.put("ring", r.str("ring"));
        return null;
    }
}
