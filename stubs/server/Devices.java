// Stand-in for the vendor cloud's device registry, sharing, camera-settings and message services: /api/device/* (except
// value-added services), /api/owner/homes, /api/message/*, /factory/device/pid/list.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tutk.IOTC.StandInCamera;
import server.CloudServer.Dev;
import server.CloudServer.Fail;
import server.CloudServer.Home;
import server.CloudServer.Msg;
import server.CloudServer.Req;
import server.CloudServer.Room;
import server.CloudServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static server.CloudServer.map;

final class Devices {

    private Devices() {
    }

    static void install(CloudServer s) {
        seed(s);
        s.on("/factory/device/pid/list", r -> s.pidRules);
        s.on("/api/device/serial/find", r -> {
            r.user();
            Dev d = s.devices.get(r.need("serialNumber").trim());
            if (d == null) throw new Fail(404, "device not found, check the serial number");
            return map("deviceNo", d.deviceNo, "sn", d.uid, "online", online(d));
        });
        s.on("/api/device/bind", r -> {
            User u = r.user();
            Dev d = s.devices.get(r.need("deviceNo"));
            if (d == null) throw new Fail(404, "device not found");
            if (d.adminId != null) throw new Fail(1008, "the device is already bound to an account");
            if (r.has("uid") && !r.str("uid").equals(d.uid)) throw new Fail(1012, "the UID does not belong to this device");
            d.roomId = room(s, u, r.lng("roomId", 0)).tid;
            d.adminId = u.tid;
            d.deviceName = r.has("deviceName") ? r.str("deviceName") : d.deviceNo;
            for (String k : new String[]{"timeZone", "city", "lat", "lon", "configType"}) if (r.has(k)) d.detail.put(k, r.str(k));
            StandInCamera.register(d.uid, d.password);
            return null;
        });
        s.on("/api/device/info", r -> detail(s, seen(s, r)));
        s.on("/api/device/update", r -> {
            Dev d = settable(s, r);
            if (r.has("password")) {
                if (!Long.valueOf(r.user().tid).equals(d.adminId)) throw new Fail(403, "only the device administrator may do this");
                d.password = r.str("password");
                StandInCamera.register(d.uid, d.password);
            }
            if (r.has("deviceName")) d.deviceName = r.str("deviceName");
            if (r.has("roomId")) d.roomId = room(s, r.user(), r.lng("roomId", 0)).tid;
            put(d, r, "infrared", "volume");
            return null;
        });
        s.on("/api/device/delete", r -> {
            User u = r.user();
            Dev d = seen(s, r);
            if (Long.valueOf(u.tid).equals(d.adminId)) unbind(s, d);
            else if (d.shares.remove(u.tid) == null) throw new Fail(403, "only the device administrator may do this");
            return null;
        });
        s.on("/api/device/upgrades", r -> {
            Dev d = settable(s, r);
            if (d.version.equals(d.detail.get("updateVersion"))) throw new Fail(1013, "already the latest version");
            d.version = (String) d.detail.get("updateVersion");
            d.detail.put("updateStatus", 0);
            d.detail.put("isUpdate", 0);
            return null;
        });
        s.on("/api/device/reset", r -> {
            Dev d = own(s, r);
            defaults(d);
            d.password = d.defaultPwd;
            StandInCamera.register(d.uid, d.password);
            return null;
        });
        s.on("/api/device/formatTF", r -> {
            Dev d = settable(s, r);
            d.detail.put("freeSpace", d.detail.get("wholeSpace"));
            return null;
        });
        s.on("/api/device/setting", r -> put(settable(s, r), r, "server", "global"));
        s.on("/api/device/user/list", r -> {
            Dev d = seen(s, r);
            List<Object> out = new ArrayList<>();
            out.add(permissionVo(s, d.adminId, "admin", "[1,2,3,4]"));
            for (Map.Entry<Long, String> e : d.shares.entrySet()) out.add(permissionVo(s, e.getKey(), "share", e.getValue()));
            return out;
        });
        s.on("/api/device/share", r -> {
            User u = r.user();
            Dev d = own(s, r);
            User to = null;
            if (r.has("account")) to = s.userByName(r.str("account").trim());
            else if (r.has("qRCode")) for (User x : s.users.values()) if (r.str("qRCode").trim().equals(x.qrcode)) to = x;
            if (to == null) throw new Fail(1003, "account does not exist");
            if (to == u) throw new Fail(1014, "you cannot share a device with yourself");
            if (d.shares.containsKey(to.tid)) throw new Fail(1015, "the device is already shared with this account");
            d.shares.put(to.tid, perms(r));
            notice(s, to.tid, "Device shared", u.loginName + " shared the device " + d.deviceName + " with you");
            return null;
        });
        s.on("/api/device/update/permissions", r -> {
            Dev d = own(s, r);
            long who = r.id("userId");
            if (!d.shares.containsKey(who)) throw new Fail(1003, "the device is not shared with this account");
            d.shares.put(who, perms(r));
            return null;
        });
        s.on("/api/device/unshare", r -> {
            User u = r.user();
            Dev d = seen(s, r);
            long who = r.id("userId");
            if (who != u.tid && !Long.valueOf(u.tid).equals(d.adminId)) throw new Fail(403, "only the device administrator may do this");
            if (d.shares.remove(who) == null) throw new Fail(1003, "the device is not shared with this account");
            return null;
        });
        s.on("/api/owner/homes", r -> list(s, r.user()));
        s.on("/api/device/user/", r -> {
            User u = r.user();
            if (!r.path.equals("/api/device/user/" + u.tid)) throw new Fail(403, "not your device list");
            return list(s, u);
        });

        // ---- settings the camera screens upload after the device accepted them over P2P ----
        s.on("/api/device/camera/setting/detection", r -> {
            Dev d = put(settable(s, r), r, "sensitivity", "pushFrequency");
            if (r.p.containsKey("detectArea")) d.detail.put("detectArea", r.ints("detectArea") == null ? new int[0] : r.ints("detectArea"));
            if (r.has("startTime")) {
                d.detail.put("detectStartTime", r.str("startTime"));
                d.detail.put("detectEndTime", r.str("endTime"));
                if (r.ints("weeks") != null) d.detail.put("detectCycleTime", r.ints("weeks"));
            }
            return null;
        });
        s.on("/api/device/camera/setting/ptz", r -> {
            Dev d = put(settable(s, r), r, "smartTrack", "soundLocation", "autoPatrol");
            if (r.has("patrolStartTime")) d.detail.put("patrolStartTime", r.str("patrolStartTime"));
            if (r.has("patrolEndTime")) d.detail.put("patrolEndTime", r.str("patrolEndTime"));
            if (r.ints("weeks") != null) d.detail.put("patrolCycleTime", r.ints("weeks"));
            return null;
        });
        s.on("/api/device/camera/setting/storage", r -> {
            Dev d = put(settable(s, r), r, "storageType");
            d.detail.put("isCloudSaveStatus", r.num("storageType", 0) == 1);
            return null;
        });
        s.on("/api/device/camera/setting/video/length", r -> {
            Dev d = settable(s, r);
            d.detail.put("videoLength", r.num("videoLength", 300) / 60);
            return null;
        });
        s.on("/api/device/camera/setting/video/model", r -> {
            Dev d = put(settable(s, r), r, "avMode");
            if (r.has("startTime")) {
                d.detail.put("startTime", r.str("startTime"));
                d.detail.put("endTime", r.str("endTime"));
            }
            return null;
        });
        s.on("/api/device/setting/notice/sound", r -> put(settable(s, r), r, "reminderSound", "noticeMode"));
        s.on("/api/device/setting/timeFormat", r -> put(settable(s, r), r, "timeFormat"));
        s.on("/api/device/setting/video/infrared", r -> put(settable(s, r), r, "infrared", "nightMode"));
        s.on("/api/device/setting/powerLight", r -> put(settable(s, r), r, "powerLight"));

        // ---- messages ----
        s.on("/api/message/list", r -> {
            User u = r.user();
            int type = r.num("type", -1), size = r.num("pageSize", 10), alarmType = r.num("alarmType", 0), devType = r.num("deviceType", 0);
            long lastId = r.lng("lastId", 0);
            String devNo = r.has("deviceNo") && !"0".equals(r.str("deviceNo")) ? r.str("deviceNo") : null;
            String day = r.has("startTime") ? r.str("startTime").replaceAll("-(\\d)(?!\\d)", "-0$1") : null; // the app sends 2021-3-5 too
            List<Object> out = new ArrayList<>();
            List<Msg> all = new ArrayList<>(s.messages.values());
            for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
                Msg m = all.get(i);
                if (m.userId != u.tid || type >= 0 && m.type != type || lastId > 0 && m.tid >= lastId) continue;
                if (devNo != null && !devNo.equals(m.deviceNo) || alarmType > 0 && m.alarmType != alarmType) continue;
                if (r.has("event") && m.event != r.num("event", 0)) continue;
                if (devType > 0 && (m.deviceNo == null || s.devices.get(m.deviceNo).type != devType)) continue;
                if (day != null && !day.isEmpty() && !day(m.createDate).equals(day)) continue;
                out.add(msgVo(m));
            }
            return map("result", out);
        });
        s.on("/api/message/delete", r -> {
            Msg m = s.messages.get(r.id("id"));
            if (m == null || m.userId != r.user().tid) throw new Fail(404, "message does not exist");
            s.messages.remove(m.tid);
            return null;
        });
        s.on("/api/message/batch/delete", r -> {
            for (Msg m : mine(s, r)) s.messages.remove(m.tid);
            return null;
        });
        s.on("/api/message/batch/read", r -> {
            for (Msg m : mine(s, r)) m.read = 1;
            return null;
        });
        s.on("/api/message/type/delete", r -> {
            for (Msg m : ofType(s, r)) s.messages.remove(m.tid);
            return null;
        });
        s.on("/api/message/type/read", r -> {
            for (Msg m : ofType(s, r)) m.read = 1;
            return null;
        });
        s.on("/api/message/getMsgCount", r -> {
            User u = r.user();
            int[] unread = new int[4];
            int read = 0;
            for (Msg m : s.messages.values()) {
                if (m.userId != u.tid) continue;
                if (m.read == 0) unread[m.type]++;
                else read++;
            }
            return map("sum", unread[0] + unread[1] + unread[2] + unread[3], "sys", unread[0], "warning", unread[1],
                "remind", unread[2], "detection", unread[3], "read", read);
        });
        s.on("/api/message/answer", r -> {
            Msg m = s.messages.get(r.id("id"));
            if (m == null) throw new Fail(404, "message does not exist");
            for (Msg x : s.messages.values()) {
                if (x.createDate == m.createDate && m.deviceNo != null && m.deviceNo.equals(x.deviceNo)) x.answer = 1;
            }
            return null;
        });
        s.on("/api/device/detection/count", r -> {
            User u = r.user();
            String devNo = r.str("deviceNo");
            Set<String> days = new TreeSet<>();
            for (Msg m : s.messages.values()) {
                if (m.userId == u.tid && m.type == 3 && (devNo == null || devNo.equals(m.deviceNo))) days.add(day(m.createDate));
            }
            List<Object> out = new ArrayList<>();
            for (String d : days) out.add(map("day", d));
            return out;
        });
    }

    // ---- seed data ----

    private static void seed(CloudServer s) {
        String[][] pids = {{"00002108", "admin123", "Cloud camera"}, {"00002109", "admin123", "Camera eyes"},
            {"00002110", "888888", "4G camera"}, {"00002111", "123456", "Smart speaker"}};
        for (String[] p : pids) s.pidRules.add(map("pid", p[0], "password", p[1], "name", p[2]));
        factory(s, "TC20210001", "TLTKA1B2C3D4E5F6G7H1", "admin123", 3, "00002108", null);
        factory(s, "TC20210002", "TLTKA1B2C3D4E5F6G7H2", "admin123", 3, "00002108", null);
        factory(s, "TE20210001", "TLTKA1B2C3D4E5F6G7H3", "admin123", 4, "00002109", null);
        // the stand-in LAN camera, known by the deviceNo it announces in the Wi-Fi QR set-up
        factory(s, StandInCamera.deviceNo(StandInCamera.DEFAULT_UID), StandInCamera.DEFAULT_UID, "admin123", 3, "00002108", null);
        // type 4 with pid 00002108: the model the app gives its 4G flow menu (CameraSettingActivity) and device QR (CameraInfoActivity)
        factory(s, "TG20210001", "TLTKA1B2C3D4E5F6G7H4", "888888", 4, "00002108", "89860000000000000001");
        // the sound device (smart speaker with lamp, alarm clocks and notes: device.sound.*); type 3 as LightingActivity expects
        factory(s, "TS20210001", "TLTKA1B2C3D4E5F6G7H5", "123456", 3, "00002111", null);
    }

    static Dev factory(CloudServer s, String serial, String uid, String password, int type, String pid, String iccid) {
        Dev d = new Dev();
        d.tid = s.nextId();
        d.deviceNo = serial;
        d.uid = uid;
        d.defaultPwd = d.password = password;
        d.type = type;
        d.pid = pid;
        d.iccid = iccid;
        d.version = "1.1.1.6"; // four parts, as the app splits firmware versions (MyServiceStatusActivity, CameraSettingAlarmActivity)
        d.deviceName = serial;
        defaults(d);
        s.devices.put(serial, d);
        if (iccid != null) Services.flowCard(s, iccid);
        StandInCamera.register(uid, password);
        return d;
    }

    private static void defaults(Dev d) {
        d.detail.clear();
        Object[] kv = {"updateVersion", d.version, "updateStatus", 0, "isUpdate", 0, "compileTime", 1609459200000L,
            "networkType", d.iccid == null ? 0 : 1, "networkName", "", "battery", "100", "volume", 50, "brightness", 50,
            "lampStatus", 1, "infrared", 0, "nightMode", 0, "powerLight", 0, "timeFormat", 0, "reminderSound", 1,
            "noticeMode", 1, "sensitivity", 66, "pirSensitivity", 2, "pushFrequency", 3, "detectArea", new int[0],
            "detectStartTime", "00:00:00", "detectEndTime", "23:59:59", "detectCycleTime", new int[]{0, 1, 2, 3, 4, 5, 6},
            "avMode", 2, "startTime", "00:00:00", "endTime", "23:59:59", "videoLength", 5, "smartTrack", 0,
            "soundLocation", 0, "autoPatrol", 0, "patrolStartTime", "00:00:00", "patrolEndTime", "23:59:59",
            "patrolCycleTime", new int[]{0, 1, 2, 3, 4, 5, 6}, "cloudCameraStartTime", "00:00:00",
            "cloudCameraEndTime", "23:59:59", "smartMode", 0, "dormancyTime", 0, "wholeSpace", 30436, "freeSpace", 30436,
            "isCloudSaveStatus", false};
        for (int i = 0; i < kv.length; i += 2) d.detail.put((String) kv[i], kv[i + 1]);
    }

    // ---- helpers ----

    /** The device named by deviceNo; 404 when unknown. */
    static Dev dev(CloudServer s, Req r) {
        Dev d = s.devices.get(r.need("deviceNo"));
        if (d == null || d.adminId == null) throw new Fail(404, "device not found");
        return d;
    }

    /** Users who see a device: its administrator, the accounts it is shared with, the members of its home. */
    static Set<Long> viewers(CloudServer s, Dev d) {
        Set<Long> out = new LinkedHashSet<>();
        if (d.adminId == null) return out;
        out.add(d.adminId);
        out.addAll(d.shares.keySet());
        Room room = s.rooms.get(d.roomId);
        Home h = room == null ? null : s.homes.get(room.homeId);
        if (h != null) out.addAll(h.members);
        return out;
    }

    static Dev seen(CloudServer s, Req r) {
        User u = r.user();
        Dev d = dev(s, r);
        if (!viewers(s, d).contains(u.tid)) throw new Fail(404, "device not found");
        return d;
    }

    static Dev own(CloudServer s, Req r) {
        User u = r.user();
        Dev d = dev(s, r);
        if (!Long.valueOf(u.tid).equals(d.adminId)) throw new Fail(403, "only the device administrator may do this");
        return d;
    }

    /** Administrators, home members and accounts shared with the settings right (4) may change settings. */
    static Dev settable(CloudServer s, Req r) {
        User u = r.user();
        Dev d = seen(s, r);
        String p = d.shares.get(u.tid);
        if (p != null && !Long.valueOf(u.tid).equals(d.adminId) && !Arrays.asList(p.replaceAll("[\\[\\] ]", "").split(",")).contains("4")) {
            throw new Fail(403, "no permission to change the settings of this device");
        }
        return d;
    }

    private static Dev put(Dev d, Req r, String... keys) {
        for (String k : keys) if (r.has(k)) d.detail.put(k, r.num(k, 0));
        return d;
    }

    private static String perms(Req r) {
        JsonArray a = r.arr("permissions");
        if (a == null) return "[1]";
        StringBuilder b = new StringBuilder("[");
        for (JsonElement e : a) b.append(b.length() > 1 ? "," : "").append((int) Double.parseDouble(e.getAsString()));
        return b.append(']').toString();
    }

    static void unbind(CloudServer s, Dev d) {
        d.adminId = null;
        d.shares.clear();
        Services.deviceGone(s, d.deviceNo);
    }

    /** The app's "online": 0 while the device's stand-in camera is on the network, 1 while it is not. */
    private static int online(Dev d) {
        return StandInCamera.online(d.uid) ? 0 : 1;
    }

    /** The room to bind into: the given one if the user administers its home, else the user's default room. */
    private static Room room(CloudServer s, User u, long roomId) {
        Room room = s.rooms.get(roomId);
        if (room != null && s.homes.get(room.homeId).adminId == u.tid) return room;
        for (Room x : s.rooms.values()) if (x.defaultRoom == 0 && s.homes.get(x.homeId).adminId == u.tid) return x;
        Home h = Users.createHome(s, u.tid, "My Home");
        for (Room x : s.rooms.values()) if (x.homeId == h.tid) return x;
        throw new Fail(500, "no room");
    }

    private static List<Object> list(CloudServer s, User u) {
        List<Object> out = new ArrayList<>();
        for (Dev d : s.devices.values()) if (viewers(s, d).contains(u.tid)) out.add(deviceVo(s, d, u));
        return out;
    }

    static Map<String, Object> deviceVo(CloudServer s, Dev d, User viewer) {
        String role = Long.valueOf(viewer.tid).equals(d.adminId) ? "admin" : d.shares.containsKey(viewer.tid) ? "share" : "member";
        return map("id", d.tid, "deviceNo", d.deviceNo, "deviceName", d.deviceName, "uid", d.uid, "sn", d.uid, "pid", d.pid,
            "type", d.type, "role", role, "userId", d.adminId, "password", d.password, "defaultPwd", d.defaultPwd,
            "cloudStorage", Services.activeStorage(s, d.deviceNo) ? 1 : 0, "online", online(d), "version", d.version, "msgId", "",
            "roomId", d.roomId);
    }

    static Map<String, Object> detail(CloudServer s, Dev d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tid", d.tid);
        m.put("deviceNo", d.deviceNo);
        m.put("number", d.deviceNo);
        m.put("deviceName", d.deviceName);
        m.put("uid", d.uid);
        m.put("pid", d.pid);
        m.put("type", d.type);
        m.put("adminId", d.adminId);
        m.put("password", d.password);
        m.put("defaultPwd", d.defaultPwd);
        m.put("online", online(d));
        m.put("version", d.version);
        m.put("iccid", d.iccid);
        m.putAll(d.detail);
        m.put("isCloudSaveStatus", Services.activeStorage(s, d.deviceNo) && Boolean.TRUE.equals(d.detail.get("isCloudSaveStatus")));
        return m;
    }

    private static Map<String, Object> permissionVo(CloudServer s, long userId, String role, String permissions) {
        User u = s.user(userId);
        return map("userId", u.tid, "userName", u.loginName, "imageUrl", Users.portrait(s, u.tid), "role", role, "permissions", permissions);
    }

    private static List<Msg> mine(CloudServer s, Req r) {
        User u = r.user();
        List<Msg> out = new ArrayList<>();
        JsonArray ids = r.arr("ids");
        if (ids == null) throw new Fail(400, "missing parameter ids");
        for (JsonElement e : ids) {
            Msg m = s.messages.get((long) Double.parseDouble(e.getAsString()));
            if (m != null && m.userId == u.tid) out.add(m);
        }
        return out;
    }

    private static List<Msg> ofType(CloudServer s, Req r) {
        User u = r.user();
        int type = r.num("type", 0);
        String devNo = r.has("deviceNo") && !"0".equals(r.str("deviceNo")) ? r.str("deviceNo") : null;
        List<Msg> out = new ArrayList<>();
        for (Msg m : s.messages.values()) {
            if (m.userId == u.tid && m.type == type && (devNo == null || devNo.equals(m.deviceNo))) out.add(m);
        }
        return out;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static Map<String, Object> msgVo(Msg m) {
        return map("tid", m.tid, "title", m.title, "content", m.content, "remark", m.remark, "createDate", m.createDate,
            "deviceNo", m.deviceNo, "attach", m.attach, "attachType", m.attachType, "snapshot", m.snapshot,
            "alarmType", m.alarmType, "answer", m.answer, "read", m.read, "during", m.during, "type", m.type);
    }

    /** A system message to one user. */
    static void notice(CloudServer s, long userId, String title, String content) {
        Msg m = new Msg();
        m.tid = s.nextId();
        m.userId = userId;
        m.title = title;
        m.content = content;
        m.createDate = System.currentTimeMillis();
        s.messages.put(m.tid, m);
    }

    /** A device event: one message per viewer; images ("jpg"/"image") or short videos served by {@link Media}. */
    static List<Long> push(CloudServer s, Dev d, int type, int alarmType, String title, String content, String attachType) {
        if (d == null || d.adminId == null) throw new IllegalArgumentException("no such bound device");
        long now = System.currentTimeMillis();
        List<Long> ids = new ArrayList<>();
        for (long userId : viewers(s, d)) {
            Msg m = new Msg();
            m.tid = s.nextId();
            m.userId = userId;
            m.deviceNo = d.deviceNo;
            m.type = type;
            m.event = type;
            m.alarmType = alarmType;
            m.title = title;
            m.content = content;
            m.remark = "{}";
            m.createDate = now;
            if (attachType != null) {
                boolean image = "jpg".equals(attachType) || "image".equals(attachType);
                m.attachType = attachType;
                m.attach = s.baseUrl() + "/media/msg/" + m.tid + (image ? ".jpg" : ".avi");
                m.snapshot = s.baseUrl() + "/media/msg/" + m.tid + "s.jpg";
                m.during = image ? 0 : Media.VIDEO_SECONDS;
            }
            s.messages.put(m.tid, m);
            ids.add(m.tid);
        }
        return ids;
    }
}
