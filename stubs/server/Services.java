// Stand-in for the vendor cloud's value-added services: cloud-storage and smart-detection plans, orders with the
// WeChat/Alipay/PayPal payment hand-off (never paid by itself), CD keys, cloud recordings and 4G flow cards.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import server.CloudServer.Dev;
import server.CloudServer.Fail;
import server.CloudServer.Req;
import server.CloudServer.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static server.CloudServer.map;

final class Services {

    static final int STORAGE = 0, DETECTION = 1, FLOW = 2;
    private static final long DAY = 24L * 3600 * 1000;

    private Services() {
    }

    static final class Plan {
        long tid;
        String name, recordType;
        int time, type, duration, serviceType;
        double sellingPrice, originalPrice, flowMb;
    }

    static final class Order {
        String orderNo, deviceNo, payType;
        long userId;
        Plan plan;
        boolean paid;
    }

    static final class Service {
        long id, userId, createDate, endTime;
        String deviceNo;
        int deviceType, open = 1;
        Plan plan;
    }

    static final class Video {
        long tid, start;
        String deviceNo;
        int length, mode;
    }

    /** State of this domain, kept per server. */
    static final class State {
        final Map<Long, Plan> plans = new LinkedHashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<Long, Service> services = new LinkedHashMap<>();
        final Map<String, Plan> cdKeys = new LinkedHashMap<>();
        final Map<Long, Video> videos = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> cards = new LinkedHashMap<>();
        final List<Map<String, Object>> cardPackages = new ArrayList<>();
        final List<Map<String, Object>> flowProducts = new ArrayList<>();
        String lastOrder;
    }

    static void install(CloudServer s) {
        State st = s.svc;
        String[] periods = {"Monthly", "Quarterly", "Half-year", "Annual"};
        int[] months = {1, 3, 6, 12};
        double[] discount = {1, 0.9, 0.85, 0.75};
        for (String recordType : new String[]{"0", "1"}) {
            for (int time : new int[]{3, 7, 30}) {
                double monthly = ("0".equals(recordType) ? 12 : 6) * (time == 3 ? 1 : time == 7 ? 1.5 : 3);
                for (int t = 0; t < 4; t++) {
                    plan(s, (recordType.equals("0") ? "All-time" : "Alarm") + " recording " + time + "-day cycle, " + periods[t],
                        STORAGE, recordType, time, t + 1, months[t], monthly * months[t], discount[t]);
                }
            }
        }
        for (int t = 0; t < 4; t++) plan(s, "Smart detection, " + periods[t], DETECTION, "1", 0, t + 1, months[t], 8.0 * months[t], discount[t]);
        String[][] flow = {{"1 GB / month", "10", "1024"}, {"5 GB / month", "30", "5120"}, {"20 GB / month", "60", "20480"}};
        for (String[] f : flow) {
            // 4G flow packages are sold through /api/cloud/pay like the plans (the app posts their tid as product_id)
            Plan p = plan(s, f[0], FLOW, "", 0, 1, 1, Double.parseDouble(f[1]), 1);
            p.flowMb = Double.parseDouble(f[2]);
            st.flowProducts.add(map("tid", p.tid, "name", p.name, "sellingPrice", p.sellingPrice));
        }

        s.on("/api/cloud/list", r -> {
            List<Object> l = plans(s, STORAGE, "0");
            Collections.reverse(l); // the app reads each cycle's plans as annual, half-year, quarterly, monthly
            return l;
        });
        s.on("/api/cloud/detection/list", r -> plans(s, DETECTION, null));
        s.on("/api/cloud/storage/list", r -> {
            Map<String, List<Object>> byTime = new LinkedHashMap<>();
            for (Plan p : st.plans.values()) {
                if (p.serviceType != STORAGE || !p.recordType.equals(r.has("recordType") ? r.str("recordType") : "0")) continue;
                byTime.computeIfAbsent(String.valueOf(p.time), k -> new ArrayList<>()).add(planVo(p));
            }
            return byTime;
        });
        s.on("/api/cloud/pay", r -> {
            User u = r.user();
            Dev d = r.has("deviceNo") ? Devices.seen(s, r) : null; // no device: a service for the account's own list
            Plan p = st.plans.get(r.id("product_id"));
            if (p == null) throw new Fail(404, "no such product");
            if (p.serviceType == FLOW && (d == null || d.iccid == null)) throw new Fail(404, "the device has no 4G flow card");
            Order o = new Order();
            o.orderNo = "CS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId();
            o.userId = u.tid;
            o.deviceNo = d == null ? null : d.deviceNo;
            o.plan = p;
            o.payType = r.need("type");
            st.orders.put(o.orderNo, o);
            st.lastOrder = o.orderNo;
            String amount = String.format("%.2f", p.sellingPrice);
            switch (o.payType) {
                case "wxPay":
                    String nonce = Long.toHexString(s.random.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
                    // Unlike WeChat Pay, where the sign is a keyed MD5 or HMAC-SHA256 digest over
                    // the sorted parameters, this sign is only the upper-case hex hash code of
                    // order number, nonce and timestamp, and appid and partnerid are fixed values.
                    return map("appid", "wxstandin0000001", "partnerid", "1900000001", "prepayid", o.orderNo, "packageValue", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", Integer.toHexString((o.orderNo + nonce + ts).hashCode()).toUpperCase());
                case "aliPay":
                    // Unlike a real Alipay app-pay order string, this one carries no sign,
                    // sign_type, charset or biz_content, and puts out_trade_no, total_amount and
                    // subject at the top level.
                    return "app_id=2021000000000001&method=alipay.trade.app.pay&out_trade_no=" + o.orderNo + "&total_amount=" + amount
                        + "&subject=" + p.name.replace(' ', '+');
                case "payPal":
                    // The app cuts the pay URL out of this page: from char 46 (the end of this 46-char head) to one char
                    // before the last "</".
                    return "<!DOCTYPE html><html><body><p id=\"paypal-url\">" + s.baseUrl() + "/pay/paypal?orderNo=" + o.orderNo + " </p>";
                default:
                    st.orders.remove(o.orderNo);
                    throw new Fail(400, "unknown payment type " + o.payType);
            }
        });
        s.on("/api/cloud/use/code", r -> {
            Dev d = Devices.own(s, r);
            Plan p = st.cdKeys.get(r.need("code").trim());
            if (p == null) throw new Fail(1004, "invalid or used CD key");
            Service old = bound(s, d.deviceNo, p.serviceType);
            boolean cover = "1".equals(r.str("cover")) || "true".equals(r.str("cover"));
            if (old != null && active(old) && !cover) throw new Fail(1005, "the device already has an active plan; replace it?");
            if (old != null) old.deviceNo = null;
            st.cdKeys.remove(r.str("code").trim());
            Service sv = create(s, r.user().tid, p, d);
            return "activated until " + Devices.day(sv.endTime);
        });
        s.on("/api/device/storage/status", r -> status(s, Devices.seen(s, r), STORAGE));
        s.on("/api/device/detection/status", r -> status(s, Devices.seen(s, r), DETECTION));
        s.on("/api/device/detection/switch", r -> {
            Dev d = Devices.own(s, r);
            Service sv = bound(s, d.deviceNo, DETECTION);
            if (sv == null || sv.id != r.id("id")) throw new Fail(404, "no such service on this device");
            sv.open = r.num("status", 1);
            return serviceVo(sv);
        });
        s.on("/api/device/storage/bind", r -> bind(s, r, STORAGE));
        s.on("/api/device/detection/bind", r -> bind(s, r, DETECTION));
        s.on("/api/device/storage/unbind", r -> unbind(s, r, STORAGE));
        s.on("/api/device/detection/unbind", r -> unbind(s, r, DETECTION));
        s.on("/api/user/cloud/service", r -> services(s, r.user(), -1, false));
        s.on("/api/user/storage/list", r -> services(s, r.user(), STORAGE, true));
        s.on("/api/user/detection/list", r -> services(s, r.user(), DETECTION, true));
        s.on("/api/user/storage/device", r -> freeDevices(s, r.user(), STORAGE));
        s.on("/api/user/detection/device", r -> freeDevices(s, r.user(), DETECTION));

        // ---- cloud recordings ----
        s.on("/api/device/camera/all/playback/list", r -> {
            Dev d = Devices.seen(s, r);
            String day = r.need("startTime");
            long lastId = r.lng("lastId", 0);
            int limit = r.num("limit", 10);
            List<Video> day0 = new ArrayList<>();
            for (Video v : st.videos.values()) {
                if (v.deviceNo.equals(d.deviceNo) && new SimpleDateFormat("yyyyMMdd").format(new Date(v.start)).equals(day)) day0.add(v);
            }
            day0.sort((a, b) -> a.start != b.start ? Long.compare(b.start, a.start) : Long.compare(b.tid, a.tid));
            List<Object> out = new ArrayList<>();
            boolean after = lastId <= 0;
            for (Video v : day0) {
                if (after && out.size() < limit) out.add(videoVo(s, v));
                if (v.tid == lastId) after = true;
            }
            return out;
        });
        s.on("/api/device/cloud/video/count", r -> {
            Dev d = Devices.seen(s, r);
            TreeSet<String> days = new TreeSet<>();
            for (Video v : st.videos.values()) if (v.deviceNo.equals(d.deviceNo)) days.add(Devices.day(v.start));
            List<Object> out = new ArrayList<>();
            for (String day : days) out.add(map("day", day));
            return out;
        });
        s.on("/api/device/storage/batch/delete", r -> {
            User u = r.user();
            JsonArray ids = r.arr("ids");
            if (ids == null) throw new Fail(400, "missing parameter ids");
            for (JsonElement e : ids) {
                Video v = st.videos.get((long) Double.parseDouble(e.getAsString()));
                Dev d = v == null ? null : s.devices.get(v.deviceNo);
                if (d != null && Long.valueOf(u.tid).equals(d.adminId)) st.videos.remove(v.tid);
            }
            return null;
        });

        // ---- 4G flow cards ----
        s.on("/api/flowcard/info", r -> {
            r.user();
            Map<String, Object> c = st.cards.get(r.need("iccid"));
            if (c == null) return null;
            Map<String, Object> out = new LinkedHashMap<>(c);
            out.put("residueFlow", (double) c.get("total") - (double) c.get("flow"));
            return out;
        });
        s.on("/api/flow/product/list", r -> st.flowProducts);
        s.on("/api/flowcard/flow/list", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.cardPackages) if (p.get("iccid").equals(r.need("iccid"))) out.add(p);
            return out;
        });
    }

    private static Plan plan(CloudServer s, String name, int serviceType, String recordType, int time, int type, int months,
                             double price, double discount) {
        Plan p = new Plan();
        p.tid = s.nextId();
        p.name = name;
        p.serviceType = serviceType;
        p.recordType = recordType;
        p.time = time;
        p.type = type;
        p.duration = months * 30;
        p.originalPrice = Math.round(price * 100) / 100.0;
        p.sellingPrice = Math.round(price * discount * 100) / 100.0;
        s.svc.plans.put(p.tid, p);
        return p;
    }

    private static List<Object> plans(CloudServer s, int serviceType, String recordType) {
        List<Object> out = new ArrayList<>();
        for (Plan p : s.svc.plans.values()) {
            if (p.serviceType == serviceType && (recordType == null || recordType.equals(p.recordType))) out.add(planVo(p));
        }
        return out;
    }

    private static Map<String, Object> planVo(Plan p) {
        return map("tid", p.tid, "name", p.name, "time", p.time, "type", p.type, "recordType", p.recordType,
            "duration", p.duration, "sellingPrice", p.sellingPrice, "originalPrice", p.originalPrice, "serviceType", p.serviceType);
    }

    private static boolean active(Service sv) {
        return sv.endTime > System.currentTimeMillis();
    }

    /** The latest service of that kind bound to the device, or null. */
    private static Service bound(CloudServer s, String deviceNo, int serviceType) {
        Service last = null;
        for (Service sv : s.svc.services.values()) {
            if (deviceNo.equals(sv.deviceNo) && sv.plan.serviceType == serviceType) last = sv;
        }
        return last;
    }

    static boolean activeStorage(CloudServer s, String deviceNo) {
        Service sv = bound(s, deviceNo, STORAGE);
        return sv != null && active(sv);
    }

    private static Service create(CloudServer s, long userId, Plan p, Dev d) {
        Service sv = new Service();
        sv.id = s.nextId();
        sv.userId = userId;
        sv.plan = p;
        sv.createDate = System.currentTimeMillis();
        sv.endTime = sv.createDate + p.duration * DAY;
        if (d != null && Long.valueOf(userId).equals(d.adminId) && (bound(s, d.deviceNo, p.serviceType) == null
            || !active(bound(s, d.deviceNo, p.serviceType)))) {
            sv.deviceNo = d.deviceNo;
            sv.deviceType = d.type;
        }
        s.svc.services.put(sv.id, sv);
        return sv;
    }

    private static Map<String, Object> status(CloudServer s, Dev d, int serviceType) {
        Service sv = bound(s, d.deviceNo, serviceType);
        return sv == null ? null : serviceVo(sv);
    }

    private static Map<String, Object> serviceVo(Service sv) {
        long left = sv.endTime - System.currentTimeMillis();
        int residueDays = (int) Math.max(0, (left + DAY - 1) / DAY);
        return map("id", sv.id, "deviceNo", sv.deviceNo, "deviceType", sv.deviceType, "serviceType", sv.plan.serviceType,
            "type", sv.plan.type, "bind", sv.deviceNo == null ? 0 : 1, "open", sv.open, "status", left > 0 ? 0 : 1,
            "residueTime", residueDays, "recordTime", sv.plan.time, "recordType", sv.plan.recordType, "endTime", sv.endTime,
            "createDate", sv.createDate, "name", sv.plan.name,
            "residueMoney", Math.round(sv.plan.sellingPrice * residueDays / sv.plan.duration * 100) / 100.0);
    }

    private static Object bind(CloudServer s, Req r, int serviceType) {
        User u = r.user();
        Dev d = Devices.own(s, r);
        Service sv = s.svc.services.get(r.id("id"));
        if (sv == null || sv.userId != u.tid || sv.plan.serviceType != serviceType) throw new Fail(404, "no such service");
        if (!active(sv)) throw new Fail(1017, "the service has expired");
        if (sv.deviceNo != null) throw new Fail(1016, "the service is already bound to a device");
        Service old = bound(s, d.deviceNo, serviceType);
        if (old != null && active(old)) throw new Fail(1016, "the device already has an active service of this kind");
        sv.deviceNo = d.deviceNo;
        sv.deviceType = r.num("deviceType", d.type);
        return serviceVo(sv);
    }

    private static Object unbind(CloudServer s, Req r, int serviceType) {
        Dev d = Devices.own(s, r);
        Service sv = s.svc.services.get(r.id("id"));
        if (sv == null || !d.deviceNo.equals(sv.deviceNo) || sv.plan.serviceType != serviceType) {
            throw new Fail(404, "the service is not bound to this device");
        }
        sv.deviceNo = null;
        if (serviceType == STORAGE) d.detail.put("isCloudSaveStatus", false);
        return serviceVo(sv);
    }

    private static List<Object> services(CloudServer s, User u, int serviceType, boolean unboundActiveOnly) {
        List<Object> out = new ArrayList<>();
        for (Service sv : s.svc.services.values()) {
            if (sv.userId != u.tid || serviceType >= 0 && sv.plan.serviceType != serviceType) continue;
            if (unboundActiveOnly && (sv.deviceNo != null || !active(sv))) continue;
            out.add(serviceVo(sv));
        }
        return out;
    }

    /** The user's own devices without an active service of that kind. */
    private static List<Object> freeDevices(CloudServer s, User u, int serviceType) {
        List<Object> out = new ArrayList<>();
        for (Dev d : s.devices.values()) {
            if (!Long.valueOf(u.tid).equals(d.adminId)) continue;
            Service sv = bound(s, d.deviceNo, serviceType);
            if (sv == null || !active(sv)) out.add(map("deviceNo", d.deviceNo, "deviceName", d.deviceName, "type", d.type));
        }
        return out;
    }

    /** An unbound device keeps no services: they return to the account's list. */
    static void deviceGone(CloudServer s, String deviceNo) {
        for (Service sv : s.svc.services.values()) if (deviceNo.equals(sv.deviceNo)) sv.deviceNo = null;
    }

    private static Map<String, Object> videoVo(CloudServer s, Video v) {
        return map("tid", v.tid, "url", s.baseUrl() + "/media/cloud/" + v.tid + ".avi?t=" + v.start,
            "snapshot", s.baseUrl() + "/media/cloud/" + v.tid + ".jpg", "startDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(v.start)),
            "length", v.length, "mode", v.mode);
    }

    static boolean hasVideo(CloudServer s, long tid) {
        return s.svc.videos.containsKey(tid);
    }

    // ---- hooks ----

    static long upload(CloudServer s, String deviceNo, long start, int length, int mode) {
        Service sv = bound(s, deviceNo, STORAGE);
        if (sv == null || !active(sv)) return -1;
        Video v = new Video();
        v.tid = s.nextId();
        v.deviceNo = deviceNo;
        v.start = start;
        v.length = length;
        v.mode = mode;
        s.svc.videos.put(v.tid, v);
        return v.tid;
    }

    static boolean paid(CloudServer s, String orderNo) {
        Order o = s.svc.orders.get(orderNo);
        if (o == null) return false;
        if (!o.paid) {
            o.paid = true;
            if (o.plan.serviceType == FLOW) {
                topUp(s, s.devices.get(o.deviceNo).iccid, o.plan);
            } else {
                create(s, o.userId, o.plan, o.deviceNo == null ? null : s.devices.get(o.deviceNo));
            }
        }
        return true;
    }

    static Order order(CloudServer s, String orderNo) {
        return orderNo == null ? null : s.svc.orders.get(orderNo);
    }

    static String lastOrder(CloudServer s) {
        return s.svc.lastOrder;
    }

    static void cdKey(CloudServer s, String key, long planTid) {
        Plan p = s.svc.plans.get(planTid);
        if (p == null) throw new IllegalArgumentException("no plan " + planTid);
        s.svc.cdKeys.put(key, p);
    }

    /** A paid 4G flow package: the card's volume grows and the package joins its list. */
    private static void topUp(CloudServer s, String iccid, Plan p) {
        Map<String, Object> c = s.svc.cards.get(iccid);
        c.put("total", (double) c.get("total") + p.flowMb);
        s.svc.cardPackages.add(map("iccid", iccid, "flow", p.flowMb, "flowTotal", p.flowMb, "flowUsed", 0.0, "residueFlow", p.flowMb,
            "setMeal", p.name, "endTime", System.currentTimeMillis() + 30 * DAY, "payAmount", String.format("%.2f", p.sellingPrice),
            "supplier", c.get("supplier")));
    }

    /** A SIM card shipped in a 4G device, with its base package. */
    static void flowCard(CloudServer s, String iccid) {
        s.svc.cards.put(iccid, map("iccid", iccid, "total", 1024.0, "flow", 0.0, "status", "正常", "supplier", "China Mobile",
            "setMeal", "1 GB / month"));
        s.svc.cardPackages.add(map("iccid", iccid, "flow", 1024.0, "flowTotal", 1024.0, "flowUsed", 0.0, "residueFlow", 1024.0,
            "setMeal", "1 GB / month", "endTime", System.currentTimeMillis() + 30 * DAY, "payAmount", "0.00", "supplier", "China Mobile"));
    }
}
