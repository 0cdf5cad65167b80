// Stand-in for the vendor cloud's account, family (home/member), room and feedback services: /api/user/*, /api/home/*,
// /api/room/*, /api/feed/save.
package server;

import server.CloudServer.Code;
import server.CloudServer.Dev;
import server.CloudServer.Fail;
import server.CloudServer.Home;
import server.CloudServer.Req;
import server.CloudServer.Room;
import server.CloudServer.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.CloudServer.map;

final class Users {

    /** codeType of /api/user/code: 0 register, 1 reset password, 2 bind phone, 3 destroy account. */
    static final int REGISTER = 0, RESET = 1, BIND = 2, DESTROY = 3;

    private Users() {
    }

    static void install(CloudServer s) {
        s.on("/api/user/code", r -> sendCode(s, r));
        s.on("/api/user/register", r -> {
            String name = r.need("loginName").trim();
            if (s.userByName(name) != null) throw new Fail(1002, "account already registered");
            useCode(s, name, REGISTER, r.need("code"));
            User u = createUser(s, name, r.need("password"), name.contains("@") ? 1 : 0, r.has("countryCode") ? r.str("countryCode") : "");
            return userVo(s, u, newToken(s, u.tid));
        });
        s.on("/api/user/login", r -> {
            User u;
            if (r.has("openId")) {
                u = null;
                for (User x : s.users.values()) if (r.str("openId").equals(x.openId)) u = x;
                if (u == null) {
                    u = createUser(s, r.has("userName") ? r.str("userName") : "user" + (s.users.size() + 1), null, r.num("loginType", 2), "");
                    u.openId = r.str("openId");
                }
            } else {
                u = s.userByName(r.need("loginName").trim());
                if (u == null) throw new Fail(1003, "account does not exist");
                if (u.password == null || !u.password.equals(r.str("password"))) throw new Fail(1004, "wrong password");
            }
            u.pushId = r.str("pushId");
            u.remark = r.str("remark");
            return userVo(s, u, newToken(s, u.tid));
        });
        s.on("/api/user/forgotPassword", r -> {
            User u = s.userByName(r.need("loginName").trim());
            if (u == null) throw new Fail(1003, "account does not exist");
            useCode(s, r.str("loginName").trim(), RESET, r.need("code"));
            u.password = r.need("password");
            s.tokens.values().removeIf(id -> id == u.tid);
            return userVo(s, u, null);
        });
        s.on("/api/user/bind/phone", r -> {
            User u = r.user();
            String phone = r.need("phone").trim();
            User other = s.userByName(phone);
            if (other != null && other != u) throw new Fail(1002, "phone already bound to another account");
            useCode(s, phone, BIND, r.need("code"));
            u.phone = phone;
            u.countryCode = r.has("countryCode") ? r.str("countryCode") : u.countryCode;
            if (r.has("password")) u.password = r.str("password");
            return userVo(s, u, r.token() != null ? r.token() : newToken(s, u.tid));
        });
        s.on("/api/user/unbind/phone", r -> {
            User u = r.user();
            String phone = r.need("phone").trim();
            if (!phone.equals(u.phone)) throw new Fail(1005, "this phone is not bound to the account");
            useCode(s, phone, BIND, r.need("code"));
            if (phone.equals(u.loginName)) throw new Fail(1006, "the login phone cannot be unbound");
            u.phone = "";
            return userVo(s, u, r.token());
        });
        s.on("/api/user/update", r -> {
            User u = r.user();
            u.notice = r.num("notice", u.notice);
            return userVo(s, u, r.token());
        });
        s.on("/api/user/setting/notice/mode", r -> {
            User u = r.user();
            u.noticeMode = r.num("noticeMode", u.noticeMode);
            return userVo(s, u, r.token());
        });
        s.on("/api/user/update/password", r -> {
            User u = r.user();
            if (u.password != null && !u.password.equals(r.str("password"))) throw new Fail(1004, "wrong old password");
            u.password = r.need("newPassword");
            s.tokens.values().removeIf(id -> id == u.tid);
            return null;
        });
        s.on("/api/user/update/push", r -> {
            User u = r.user();
            u.pushId = r.str("pushId");
            u.remark = r.str("remark");
            return u.pushId;
        });
        s.on("/api/user/logout", r -> {
            r.user();
            s.tokens.remove(r.token());
            return null;
        });
        s.on("/api/user/destroy", r -> {
            User u = r.user();
            Code c = s.codes.get(u.loginName + "#" + DESTROY);
            if (c == null) throw new Fail(1000, "please get a verification code first");
            if (!c.code.equals(r.str("code"))) throw new Fail(1001, "wrong verification code");
            for (Dev d : s.devices.values()) {
                if (Long.valueOf(u.tid).equals(d.adminId)) throw new Fail(1007, "unbind your devices before deleting the account");
            }
            s.codes.remove(u.loginName + "#" + DESTROY);
            for (Iterator<Home> it = s.homes.values().iterator(); it.hasNext(); ) {
                Home h = it.next();
                h.members.remove(u.tid);
                if (h.adminId == u.tid) {
                    s.rooms.values().removeIf(room -> room.homeId == h.tid);
                    it.remove();
                }
            }
            for (Dev d : s.devices.values()) d.shares.remove(u.tid);
            s.messages.values().removeIf(m -> m.userId == u.tid);
            s.tokens.values().removeIf(id -> id == u.tid);
            s.users.remove(u.tid);
            return null;
        });
        s.on("/api/user/check/adminPassword", r -> {
            User u = r.user();
            Dev d = Devices.dev(s, r);
            if (!Long.valueOf(u.tid).equals(d.adminId)) throw new Fail(403, "only the device administrator may do this");
            if (u.password == null || !u.password.equals(r.str("password"))) throw new Fail(1004, "wrong password");
            return null;
        });
        s.on("/api/feed/save", r -> {
            User u = r.user();
            String images = r.str("imageUrls");
            s.feedback.add(map("userId", u.tid, "content", r.need("content"), "contact", r.str("contact"),
                "images", images == null || images.isEmpty() ? 0 : images.split("@").length, "createDate", System.currentTimeMillis()));
            return null;
        });

        // ---- homes ----
        s.on("/api/home/list", r -> {
            User u = r.user();
            List<Object> all = new ArrayList<>();
            for (Home h : s.homes.values()) if (h.members.contains(u.tid)) all.add(familyVo(s, h));
            int size = r.num("pageSize", 10), from = Math.max(0, (r.num("pageNo", 1) - 1) * size);
            return map("result", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        });
        s.on("/api/home/create", r -> familyVo(s, createHome(s, r.user().tid, r.need("name"))));
        s.on("/api/home/update", r -> {
            Home h = adminHome(s, r, r.id("id"));
            h.name = r.need("name");
            return familyVo(s, h);
        });
        s.on("/api/home/delete", r -> {
            User u = r.user();
            Home h = adminHome(s, r, r.id("id"));
            int mine = 0;
            for (Home x : s.homes.values()) if (x.adminId == u.tid) mine++;
            if (mine <= 1) throw new Fail(1010, "the last home cannot be deleted");
            for (Iterator<Room> it = s.rooms.values().iterator(); it.hasNext(); ) {
                Room room = it.next();
                if (room.homeId != h.tid) continue;
                for (Dev d : s.devices.values()) if (d.roomId == room.tid && d.adminId != null) Devices.unbind(s, d);
                it.remove();
            }
            s.homes.remove(h.tid);
            return null;
        });
        s.on("/api/home/id", r -> {
            User u = r.user();
            Home h = s.homes.get(r.id("id"));
            List<Object> out = new ArrayList<>();
            if (h != null && h.members.contains(u.tid)) out.add(familyVo(s, h));
            return out;
        });
        s.on("/api/home/invite", r -> {
            Home h = adminHome(s, r, r.id("id"));
            String name = r.need("loginName").trim();
            User who = s.userByName(name);
            if (who == null && "2".equals(r.str("type"))) for (User x : s.users.values()) if (name.equals(x.qrcode)) who = x;
            if (who == null) throw new Fail(1003, "account does not exist");
            if (h.members.contains(who.tid)) throw new Fail(1009, "already a member of this home");
            h.members.add(who.tid);
            Devices.notice(s, who.tid, "Home invitation", s.user(h.adminId).loginName + " added you to the home " + h.name);
            return null;
        });
        s.on("/api/home/remove/invite", r -> {
            User u = r.user();
            Home h = s.homes.get(r.id("homeId"));
            long who = r.id("userId");
            if (h == null || !h.members.contains(who)) throw new Fail(1003, "not a member of this home");
            if (h.adminId != u.tid && who != u.tid) throw new Fail(403, "only the home administrator may remove members");
            if (who == h.adminId) throw new Fail(1011, "the administrator cannot leave the home; delete it instead");
            h.members.remove(who);
            return null;
        });

        // ---- rooms ----
        s.on("/api/room/create", r -> {
            Home h = adminHome(s, r, r.id("homeId"));
            return roomVo(s, createRoom(s, h.tid, r.need("name"), r.has("imageName") ? r.str("imageName") : "img_room2", 1), r.user());
        });
        s.on("/api/room/list", r -> {
            User u = r.user();
            Home h = s.homes.get(r.id("homeId"));
            if (h == null || !h.members.contains(u.tid)) throw new Fail(404, "home does not exist");
            List<Object> out = new ArrayList<>();
            for (Room room : s.rooms.values()) if (room.homeId == h.tid) out.add(roomVo(s, room, u));
            return out;
        });
        s.on("/api/user/room/list", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (Room room : s.rooms.values()) {
                Home h = s.homes.get(room.homeId);
                if (h != null && h.members.contains(u.tid)) out.add(roomVo(s, room, u));
            }
            return out;
        });
        s.on("/api/room/update", r -> {
            Room room = adminRoom(s, r);
            room.name = r.need("name");
            return null;
        });
        s.on("/api/room/delete", r -> {
            Room room = adminRoom(s, r);
            if (room.defaultRoom == 0) throw new Fail(1010, "the default room cannot be deleted");
            for (Room other : s.rooms.values()) {
                if (other.homeId == room.homeId && other.defaultRoom == 0) {
                    for (Dev d : s.devices.values()) if (d.roomId == room.tid) d.roomId = other.tid;
                }
            }
            s.rooms.remove(room.tid);
            return null;
        });
    }

    // ---- helpers ----

    private static Object sendCode(CloudServer s, Req r) {
        String name = r.need("loginName").trim();
        int type = r.num("codeType", REGISTER);
        User u = s.userByName(name);
        if (type == REGISTER && u != null) throw new Fail(1002, "account already registered");
        if (type == RESET && u == null) throw new Fail(1003, "account does not exist");
        if (type == BIND && u != null && u != userOrNull(r)) throw new Fail(1002, "phone already bound to another account");
        if (type == DESTROY && u == null) throw new Fail(1003, "account does not exist");
        String key = name + "#" + type;
        Code old = s.codes.get(key);
        long now = System.currentTimeMillis();
        if (old != null && now - old.at < 60_000) throw new Fail(500, "a code was sent less than a minute ago");
        Code c = new Code();
        c.code = String.valueOf(100000 + s.random.nextInt(900000));
        c.type = type;
        c.at = now;
        s.codes.put(key, c);
        s.lastCodes.put(name, c.code);
        return c.code;
    }

    private static User userOrNull(Req r) {
        try {
            return r.user();
        } catch (Fail f) {
            return null;
        }
    }

    /** Checks and consumes a verification code (valid for 10 minutes). */
    static void useCode(CloudServer s, String loginName, int type, String code) {
        Code c = s.codes.get(loginName + "#" + type);
        if (c == null || System.currentTimeMillis() - c.at > 600_000) throw new Fail(1000, "verification code expired, please get a new one");
        if (!c.code.equals(code.trim())) throw new Fail(1001, "wrong verification code");
        s.codes.remove(loginName + "#" + type);
    }

    static User createUser(CloudServer s, String loginName, String password, int loginType, String countryCode) {
        User u = new User();
        u.tid = s.nextId();
        u.loginName = loginName;
        u.password = password;
        u.loginType = loginType;
        u.countryCode = countryCode;
        if (loginType == 0 && loginName.matches("\\+?[0-9]{5,}")) u.phone = loginName;
        u.qrcode = "U" + Long.toHexString(u.tid * 7919L) + UUID.randomUUID().toString().substring(0, 8);
        s.users.put(u.tid, u);
        createHome(s, u.tid, "My Home");
        return u;
    }

    static String newToken(CloudServer s, long userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(t, userId);
        return t;
    }

    static Map<String, Object> userVo(CloudServer s, User u, String token) {
        return map("userId", u.tid, "tid", u.tid, "token", token, "loginName", u.loginName, "userName", u.loginName,
            "nickName", u.loginName, "loginType", u.loginType, "phone", u.phone, "countryCode", u.countryCode,
            "portrait", portrait(s, u.tid), "qrcode", u.qrcode, "noticeMode", u.noticeMode, "notice", u.notice);
    }

    static String portrait(CloudServer s, long userId) {
        return s.baseUrl() + "/media/portrait/" + userId + ".png";
    }

    static Home createHome(CloudServer s, long adminId, String name) {
        Home h = new Home();
        h.tid = s.nextId();
        h.adminId = adminId;
        h.name = name;
        h.members.add(adminId);
        s.homes.put(h.tid, h);
        createRoom(s, h.tid, "Living room", "img_room1", 0);
        return h;
    }

    static Room createRoom(CloudServer s, long homeId, String name, String image, int defaultRoom) {
        Room room = new Room();
        room.tid = s.nextId();
        room.homeId = homeId;
        room.name = name;
        room.imageName = image;
        room.defaultRoom = defaultRoom;
        s.rooms.put(room.tid, room);
        return room;
    }

    private static Home adminHome(CloudServer s, Req r, long id) {
        User u = r.user();
        Home h = s.homes.get(id);
        if (h == null || !h.members.contains(u.tid)) throw new Fail(404, "home does not exist");
        if (h.adminId != u.tid) throw new Fail(403, "only the home administrator may do this");
        return h;
    }

    private static Room adminRoom(CloudServer s, Req r) {
        Room room = s.rooms.get(r.id("id"));
        if (room == null) throw new Fail(404, "room does not exist");
        adminHome(s, r, room.homeId);
        return room;
    }

    static Map<String, Object> member(CloudServer s, long userId) {
        User u = s.user(userId);
        return map("tid", u.tid, "loginName", u.loginName, "userName", u.loginName, "imageUrl", portrait(s, u.tid));
    }

    static Map<String, Object> familyVo(CloudServer s, Home h) {
        List<Object> members = new ArrayList<>();
        for (long id : h.members) members.add(member(s, id));
        return map("tid", h.tid, "name", h.name, "userId", h.adminId, "admin", member(s, h.adminId), "members", members);
    }

    static Map<String, Object> roomVo(CloudServer s, Room room, User viewer) {
        Home h = s.homes.get(room.homeId);
        List<Object> devs = new ArrayList<>();
        for (Dev d : s.devices.values()) if (d.adminId != null && d.roomId == room.tid) devs.add(Devices.deviceVo(s, d, viewer));
        return map("tid", room.tid, "name", room.name, "imageName", room.imageName, "homeId", room.homeId, "homeName", h.name,
            "isAdmin", String.valueOf(h.adminId == viewer.tid), "defaultRoom", room.defaultRoom, "devices", devs);
    }
}
