/*
 * A stand-in for the app's backend, written for this project: a small HTTP server (JDK httpserver
 * and Gson) that answers the app's calls under "/app_ws" from the data file
 * stubs/backend/data.json and from what the app sends, plus a directions service for the map
 * screens.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer implements HttpHandler {

    private static final String BASE = "/app_ws";
    private static final String DIRECTIONS = "/maps/api/directions/json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One user of the data file and what the server keeps for it. */
    private static class User {
        String name, changedAt;         // changedAt and version make the outlets stamp
        int version, temporaryWorkers;
        JsonObject data;
        Map<String, String[]> location = new HashMap<String, String[]>();   // outletCode -> lat, lng
        Map<String, String> lastSent = new HashMap<String, String>();       // outletCode -> yyyy-MM-dd
        JsonElement beat = JsonNull.INSTANCE;
        JsonArray savedWorkers;
    }

    /** An OTP or SCAN check issued for an activity. */
    private static class Pending {
        User user;
        JsonObject activity;
        String otp;
        JsonArray products;
        long expires;
    }

    /** An accepted activity. */
    private static class Act {
        int id;
        User user;
        String date;
        BigDecimal amount = BigDecimal.ZERO;
        JsonObject body;
    }

    private final String host;
    /** The port asked for; once bound, the bound one, so that a restart keeps the address. */
    private int requestedPort;
    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, Pending> pending = new HashMap<String, Pending>();
    private final List<Act> acts = new ArrayList<Act>();
    private final List<JsonObject> received = new ArrayList<JsonObject>();
    private final List<JsonObject> fixes = new ArrayList<JsonObject>();
    private final List<String> erroneous = new ArrayList<String>();
    private final Map<Integer, byte[]> pictures = new LinkedHashMap<Integer, byte[]>();
    private final Map<String, byte[]> gpsPictures = new LinkedHashMap<String, byte[]>();
    private final Map<String, String> devices = new LinkedHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final String loadedAt = now();
    private int nextActId = 5001;
    private int nextVerification = 101;
    private String lastOtp;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(String host, int port) {
        this.host = host;
        this.requestedPort = port;
        InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/data.json");
        if (in == null) throw new IllegalStateException("stubs/backend/data.json not on the class path");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = new User();
            u.data = e.getAsJsonObject();
            u.name = str(u.data, "username");
            u.changedAt = loadedAt;
            for (JsonElement o : u.data.getAsJsonArray("outlets")) {
                JsonObject outlet = o.getAsJsonObject();
                u.location.put(str(outlet, "outletCode"), new String[] {str(outlet, "latitude"), str(outlet, "longitude")});
            }
            users.put(u.name, u);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, requestedPort), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
        requestedPort = getPort();
        log("Backend stand-in listening at " + getBaseUrl());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() { return server.getAddress().getPort(); }
    public String getBaseUrl() { return "http://" + host + ":" + getPort() + BASE; }
    public String getDirectionsUrl() { return "http://" + host + ":" + getPort() + DIRECTIONS; }

    // State for tests to check: the last OTP issued; bodies of the accepted activities (activity,
    // verifyActivity, offline); bodies received by activity, refused or held for verification too;
    // tracker fixes; pictures by activity id; outlet photos by outlet code; decoded payloads of
    // erroneousactivity; registered devices (androidUniqueCode -> vehicle).
    public synchronized String lastOtp() { return lastOtp; }
    public synchronized List<JsonObject> activities() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Act a : acts) list.add(a.body);
        return list;
    }
    public synchronized List<JsonObject> received() { return new ArrayList<JsonObject>(received); }
    public synchronized List<JsonObject> trackerFixes() { return new ArrayList<JsonObject>(fixes); }
    public synchronized Map<Integer, byte[]> pictures() { return new LinkedHashMap<Integer, byte[]>(pictures); }
    public synchronized Map<String, byte[]> gpsPictures() { return new LinkedHashMap<String, byte[]>(gpsPictures); }
    public synchronized List<String> erroneousActivities() { return new ArrayList<String>(erroneous); }
    public synchronized Map<String, String> devices() { return new LinkedHashMap<String, String>(devices); }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? args[0] : "127.0.0.1",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        s.start();
        System.out.println(s.getBaseUrl());
    }

    /** A reply: status, body and content type, and a cookie to set. */
    private static class Reply {
        int code;
        String body, type, cookie;
        byte[] bytes;

        Reply(int code, String body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, GSON.toJson(e), "application/json; charset=UTF-8");
    }

    private static Reply message(int code, String text) {
        return json(code, obj("statusMessage", text));
    }

    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            log(ex.getRequestMethod() + " " + (path.length() > 160 ? path.substring(0, 160) + "..." : path));
            synchronized (this) {
                r = route(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            r = message(500, "Server error: " + e);
        }
        byte[] bytes = r.bytes != null ? r.bytes : r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
        ex.sendResponseHeaders(r.code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Reply route(HttpExchange ex, String path, byte[] body) throws Exception {
        if (path.equals(DIRECTIONS)) return directions(ex.getRequestURI().getRawQuery());
        if (!path.startsWith(BASE + "/")) return message(404, "Not found");
        String p = path.substring(BASE.length());
        String text = new String(body, StandardCharsets.UTF_8);
        if (p.equals("/preauth/loginvalidate")) return login(text);
        if (p.equals("/preauth/loginvalidate/register")) return register(parse(text));
        if (p.equals("/rest/upload/picture")) return picture(multipart(ex, body));
        if (p.startsWith("/media/")) return media(p.substring("/media/".length()));
        if (!p.startsWith("/rest/")) return message(404, "Not found");
        User u = sessionUser(ex);
        if (u == null) return message(401, "Session expired, please log in");
        if (p.startsWith("/rest/activity/erroneousactivity/")) return erroneous(p);
        if (p.equals("/rest/loginvalidate/workerList")) return workerList(u);
        if (p.equals("/rest/loginvalidate/saveworkers")) return saveWorkers(u, parse(text));
        if (p.equals("/rest/spoutlets")) return outlets(u, parse(text));
        if (p.equals("/rest/spoutlets/notifications")) return notifications(u, parse(text));
        if (p.equals("/rest/outcomes")) return outcomes(parse(text));
        if (p.equals("/rest/activity")) return activity(u, parse(text));
        if (p.equals("/rest/activity/verifyActivity")) return verify(u, parse(text));
        if (p.equals("/rest/upload/gpsoutletpicture")) return gpsPicture(u, multipart(ex, body));
        if (p.equals("/rest/activity/offline")) return offline(u, parse(text));
        if (p.equals("/rest/activity/tracker")) return tracker(u, parse(text));
        if (p.equals("/rest/tdata")) return tdata(u);
        if (p.equals("/rest/activity/savebeatstartstatus")) return beat(u, parse(text));
        if (p.equals("/rest/activity/saveoutletstartstatus")) return outletStatus(u, parse(text));
        return message(404, "Not found");
    }

    /** A picture the data file's links name, from beside the data file. */
    private static Reply media(String name) throws IOException {
        if (!name.endsWith(".png")) return message(404, "Not found");
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/" + name)) {
            if (in == null) return message(404, "Not found");
            Reply r = new Reply(200, "", "image/png");
            r.bytes = readAll(in);
            return r;
        }
    }

    // /preauth/loginvalidate
    private Reply login(String text) {
        JsonObject in = parse(text);
        User u = users.get(str(in, "username"));
        if (u == null || !str(u.data, "password").equals(str(in, "password"))) {
            log("Login refused for '" + str(in, "username") + "'");
            return json(200, obj("status", "500", "statusMessage", "Invalid username or password"));
        }
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, u);
        JsonObject o = merge(obj("status", "200"), u.data.getAsJsonObject("settings"));
        o.add("beatstatus", u.beat);
        Reply r = json(200, o);
        r.cookie = "SID=" + sid + "; Path=/";
        log("Login " + u.name + ", session " + sid);
        return r;
    }

    private User sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? new ArrayList<String>() : cookies) {
            for (String c : header.split(";")) {
                c = c.trim();
                if (c.startsWith("SID=") && sessions.containsKey(c.substring(4))) {
                    return sessions.get(c.substring(4));
                }
            }
        }
        return null;
    }

    // /preauth/loginvalidate/register
    private Reply register(JsonObject in) {
        String rscode = str(in, "rscode").trim();
        for (JsonElement e : data.getAsJsonArray("registrations")) {
            JsonObject reg = e.getAsJsonObject();
            if (!str(reg, "rscode").equalsIgnoreCase(rscode)) continue;
            if (!str(reg, "appcode").equalsIgnoreCase(str(in, "otp").trim())) {
                return message(400, "The app code does not match the registration code");
            }
            String vehicle = str(in, "vehicle").trim();
            if (vehicle.isEmpty()) return message(400, "Enter the vehicle name");
            devices.put(str(in, "androidUniqueCode"), vehicle);
            log("Device " + str(in, "androidUniqueCode") + " registered for " + vehicle);
            return message(200, "Device registered for " + vehicle);
        }
        return message(400, "Unknown registration code " + rscode);
    }

    // /rest/loginvalidate/workerList
    private Reply workerList(User u) {
        JsonObject o = obj("firsttimeFlag", u.savedWorkers == null ? 1 : 0, "temporaryWorkers", u.temporaryWorkers);
        JsonArray workers = new JsonArray();
        for (JsonElement e : u.data.getAsJsonArray("workers")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            if (u.savedWorkers != null) {
                w.addProperty("isDefault", findWorker(u.savedWorkers, w.get("workerid").getAsInt()) != null ? 1 : 0);
            }
            workers.add(w);
        }
        o.add("workers", workers);
        JsonObject em = u.data.getAsJsonObject("emergencyMessage");
        if (em != null) {
            em = em.deepCopy();
            for (String k : new String[] {"videolink", "imagelink"}) {
                if (str(em, k).startsWith("/")) em.addProperty(k, getBaseUrl() + str(em, k));
            }
            o.add("emergencyMessage", em);
        }
        return json(200, o);
    }

    private static JsonObject findWorker(JsonArray list, int id) {
        for (JsonElement e : list) {
            JsonObject w = e.getAsJsonObject();
            if (w.has("workerid") && w.get("workerid").getAsInt() == id) return w;
        }
        return null;
    }

    // /rest/loginvalidate/saveworkers
    private Reply saveWorkers(User u, JsonObject in) {
        JsonArray picked = array(in, "workers");
        int boys = 0, drivers = 0;
        for (JsonElement e : picked) {
            JsonObject w = e.getAsJsonObject();
            JsonObject known = w.has("workerid") ? findWorker(u.data.getAsJsonArray("workers"), w.get("workerid").getAsInt()) : null;
            if (known == null) return plain(400, "Unknown worker " + str(w, "name"));
            if (str(known, "workertype").equalsIgnoreCase("delivery boy")) boys++;
            if (str(known, "workertype").equalsIgnoreCase("driver")) drivers++;
        }
        int temp = in.has("temporaryWorkers") ? in.get("temporaryWorkers").getAsInt() : 0;
        if (temp < 0 || temp > 6) return plain(400, "Temporary workers must be 0 to 6");
        // As on the worker screen: temporary workers make the delivery boy and driver optional.
        if (temp == 0 && boys == 0) return plain(400, "Select at least one delivery boy");
        if (temp == 0 && drivers == 0) return plain(400, "Select a driver");
        u.savedWorkers = picked;
        u.temporaryWorkers = temp;
        log("Workers saved for " + u.name + ": " + picked.size() + " + " + temp + " temporary");
        return message(200, "Saved");
    }

    private static Reply plain(int code, String text) {
        return new Reply(code, text, "text/plain; charset=UTF-8");
    }

    /** The user's outlet stamp; a new day or a change of outlet data gives a new one. */
    private String stamp(User u) {
        if (!u.changedAt.startsWith(today())) touch(u);
        return u.changedAt + " " + u.name + "#" + u.version;
    }

    private void touch(User u) {
        u.changedAt = now();
        u.version++;
    }

    // /rest/spoutlets
    private Reply outlets(User u, JsonObject in) {
        String stamp = stamp(u);
        boolean same = stamp.equals(str(in, "outletsLastUpdated"));
        JsonObject settings = u.data.getAsJsonObject("settings");
        JsonArray outlets = new JsonArray();
        JsonArray skus = new JsonArray();
        JsonArray bills = new JsonArray();
        if (!same) {
            for (JsonElement e : u.data.getAsJsonArray("outlets")) {
                JsonObject d = e.getAsJsonObject();
                String code = str(d, "outletCode");
                JsonObject o = d.deepCopy();
                o.remove("verify");
                o.remove("products");
                o.add("spId", settings.get("spid"));
                o.add("distId", settings.get("distid"));
                for (String k : new String[] {"outletMobile", "outletLocation", "beatname", "landmark", "pincode", "locality"}) {
                    if (!o.has(k)) o.addProperty(k, "");
                }
                if (!o.has("additionalbeatflag")) o.addProperty("additionalbeatflag", 0);
                merge(o, obj("lastUpdBy", "admin", "lastUpdOn", u.changedAt.substring(0, 10), "latitude", u.location.get(code)[0],
                        "longitude", u.location.get(code)[1], "startdate", "2020-01-01", "enddate", "2099-12-31",
                        "lastsentdate", u.lastSent.containsKey(code) ? u.lastSent.get(code) : ""));
                BigDecimal delivery = BigDecimal.ZERO.setScale(2);
                int line = 0;
                for (JsonElement s : u.data.getAsJsonArray("skus")) {
                    JsonObject sd = s.getAsJsonObject();
                    line++;
                    if (!str(sd, "outletCode").equals(code)) continue;
                    BigDecimal value = new BigDecimal(str(sd, "tur")).multiply(new BigDecimal(str(sd, "qty"))).setScale(2, RoundingMode.HALF_UP);
                    delivery = delivery.add(value);
                    skus.add(obj("party_code", code, "party_name", str(d, "outletName"), "distid", settings.get("distid"),
                            "delivery_date", today(), "bill_number", str(sd, "bill_number"), "bill_date", today(),
                            "sku_code", str(sd, "sku_code"), "product_name", str(sd, "product_name"), "mrp", str(sd, "mrp"),
                            "tur", str(sd, "tur"), "net_sales_qty", str(sd, "qty"), "net_sales_cases", "0", "net_sales_kgs", "0",
                            "net_sales_value", value.toPlainString(), "bill_value", value.toPlainString(),
                            "drskuid", settings.get("spid").getAsLong() * 1000 + line, "actflg", 0));
                }
                if (!o.has("deliveryvalue")) o.addProperty("deliveryvalue", delivery.toPlainString());
                if (!o.has("lastordervalue")) o.addProperty("lastordervalue", "0");
                outlets.add(o);
            }
            for (JsonElement e : u.data.getAsJsonArray("bills")) {
                JsonObject d = e.getAsJsonObject();
                bills.add(obj("outletid", outlet(u, "outletCode", str(d, "outletCode")).get("spOId"), "shortcode", str(d, "outletCode"),
                        "billno", str(d, "billno"), "billdate", day(-d.get("ageing").getAsInt()), "billamt", str(d, "billamt"),
                        "ageing", d.get("ageing")));
            }
        }
        JsonObject o = merge(notificationsReply(u, in), obj("outlets", outlets, "outletsLastUpdated", stamp, "skus", skus,
                "bills", bills, "billsLastUpdated", stamp));
        log("Outlets for " + u.name + ": " + (same ? "unchanged" : outlets.size() + " sent") + ", stamp " + stamp);
        return json(200, o);
    }

    // /rest/spoutlets/notifications
    private Reply notifications(User u, JsonObject in) {
        return json(200, notificationsReply(u, in));
    }

    private JsonObject notificationsReply(User u, JsonObject in) {
        String stamp = today() + " " + u.name + "#notifications";
        JsonArray list = new JsonArray();
        if (!stamp.equals(str(in, "notificationsLastUpdated"))) {
            for (JsonElement e : u.data.getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("fromdt", day(-1));
                n.addProperty("todate", day(7));
                list.add(n);
            }
        }
        return obj("notifications", list, "notificationsLastUpdated", stamp);
    }

    // /rest/outcomes
    private Reply outcomes(JsonObject in) {
        String stamp = loadedAt + "#outcomes";
        String dstamp = loadedAt + "#dropdowns";
        JsonArray outcomes = new JsonArray();
        JsonArray dropdowns = new JsonArray();
        if (!stamp.equals(str(in, "outcomesLastUpdated"))) {
            for (JsonElement e : data.getAsJsonArray("outcomes")) {
                JsonObject d = e.getAsJsonObject();
                outcomes.add(obj("distId", data.get("distId"), "outcomeId", d.get("id"), "outcomeSeq", d.get("seq"),
                        "outcomeName", d.get("name"), "lastUpdBy", "admin", "lastUpdOn", loadedAt.substring(0, 10)));
            }
        }
        if (!dstamp.equals(str(in, "dropdowsLastUpdated"))) {
            int seq = 0;
            for (JsonElement e : data.getAsJsonArray("dropdowns")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("seqno", ++seq);
                dropdowns.add(o);
            }
        }
        return json(200, obj("outcomeslist", outcomes, "outcomesLastUpdated", stamp,
                "dropdownlist", dropdowns, "dropdowsLastUpdated", dstamp));
    }

    /** The user's outlet whose member key (outletCode or spOId) has the value, or null. */
    private static JsonObject outlet(User u, String key, String value) {
        for (JsonElement e : u.data.getAsJsonArray("outlets")) {
            if (str(e.getAsJsonObject(), key).equals(value.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Whether the activity's own outcome is a collection with amount. In delivery summary mode
     * (deliverySummaryFlag > 0) the collection is per bill and the top outcome is not shown.
     */
    private static boolean collection(JsonObject a) {
        return str(a, "outcomeSeqId").trim().equals("1") && str(a, "deliverySummaryFlag").matches("0?");
    }

    /** Why the activity is refused, or null when it is acceptable. */
    private static String check(User u, JsonObject a) {
        if (outlet(u, "spOId", str(a, "spOId")) == null) {
            return "Outlet " + str(a, "spOId") + " is not one of your outlets";
        }
        boolean collection = collection(a);
        boolean amount = false;
        for (JsonElement e : array(a, "bills")) {
            JsonObject b = e.getAsJsonObject();
            boolean has = !str(b, "billamt").trim().isEmpty();
            amount |= has;
            if (str(b, "outcomeSeqId").equals("1") && !has) return "Enter the amount collected for bill " + str(b, "billno");
            for (JsonElement d : u.data.getAsJsonArray("bills")) {
                JsonObject due = d.getAsJsonObject();
                if (str(due, "billno").equals(str(b, "billno")) && str(b, "billamt").trim().matches("[0-9]+(\\.[0-9]*)?")
                        && new BigDecimal(str(b, "billamt").trim()).compareTo(new BigDecimal(str(due, "billamt"))) > 0) {
                    return "The amount collected for bill " + str(b, "billno") + " is more than the " + str(due, "billamt") + " due";
                }
            }
        }
        if (collection && !amount) return "Enter the amount collected against a bill";
        return null;
    }

    private int accept(User u, JsonObject a) {
        Act act = new Act();
        act.id = nextActId++;
        act.user = u;
        act.date = today();
        act.body = a;
        boolean collection = collection(a);
        for (JsonElement e : array(a, "bills")) {
            JsonObject b = e.getAsJsonObject();
            if (collection || str(b, "outcomeSeqId").equals("1")) {
                try {
                    act.amount = act.amount.add(new BigDecimal(str(b, "billamt").trim()));
                } catch (NumberFormatException notAnAmount) {
                    // "" or text: nothing collected
                }
            }
        }
        acts.add(act);
        String code = str(outlet(u, "spOId", str(a, "spOId")), "outletCode");
        u.lastSent.put(code, today());
        touch(u);
        log("Activity " + act.id + " saved for outlet " + code + " (" + u.name + ")");
        return act.id;
    }

    // /rest/activity
    private Reply activity(User u, JsonObject a) {
        received.add(a);
        String reason = check(u, a);
        if (reason != null) {
            log("Activity refused: " + reason);
            return message(400, reason);
        }
        JsonObject outlet = outlet(u, "spOId", str(a, "spOId"));
        String verify = str(outlet, "verify");
        if (verify.equals("OTP") || verify.equals("SCAN")) {
            Pending p = new Pending();
            p.user = u;
            p.activity = a;
            String id = "V" + nextVerification++;
            int timer = verify.equals("OTP") ? 120 : 300;
            p.expires = System.currentTimeMillis() + timer * 1000L;
            JsonObject o = obj("actId", 0, "verifyType", verify, "timer", timer, "verificationId", id);
            if (verify.equals("OTP")) {
                p.otp = String.format("%06d", random.nextInt(1000000));
                lastOtp = p.otp;
                log("OTP for " + id + ": " + p.otp + " (SMS to " + str(outlet, "outletMobile") + ", outlet " + str(outlet, "outletCode") + ")");
                o.addProperty("statusMessage", "Enter the OTP sent to the outlet's phone");
            } else {
                p.products = outlet.getAsJsonArray("products");
                JsonArray list = new JsonArray();
                for (JsonElement e : p.products) {
                    list.add(obj("skuid", e.getAsJsonObject().get("skuid"), "skuname", e.getAsJsonObject().get("skuname"), "btnFlag", 0));
                }
                o.add("skuproducts", list);
                o.addProperty("statusMessage", "Scan the products");
                log("SCAN " + id + " issued for outlet " + str(outlet, "outletCode"));
            }
            pending.put(id, p);
            return json(201, o);
        }
        int id = accept(u, a);
        return json(200, obj("actId", id, "actId_str", String.valueOf(id), "statusMessage", "Activity saved"));
    }

    // /rest/activity/verifyActivity
    private Reply verify(User u, JsonObject in) {
        String id = str(in, "verificationId");
        Pending p = pending.get(id);
        if (p == null || p.user != u) return message(400, "Unknown verification " + id);
        if (System.currentTimeMillis() > p.expires) {
            pending.remove(id);
            return message(400, "The verification has expired, send the activity again");
        }
        if (p.otp != null) {
            if (!p.otp.equals(str(in, "otp").trim())) {
                log("Wrong OTP for " + id);
                return message(400, "Wrong OTP");
            }
        } else {
            JsonArray got = array(in, "skuproducts");
            for (JsonElement e : p.products) {
                JsonObject want = e.getAsJsonObject();
                JsonObject scanned = null;
                for (JsonElement g : got) {
                    if (str(g.getAsJsonObject(), "skuid").equals(str(want, "skuid"))) scanned = g.getAsJsonObject();
                }
                if (scanned == null || !str(scanned, "btnFlag").equals("1")) {
                    return message(400, str(want, "skuname") + " was not scanned");
                }
                if (!str(scanned, "barcode").trim().equals(str(want, "barcode"))) {
                    log("Barcode mismatch for " + id + ": " + str(scanned, "barcode"));
                    return message(400, "The barcode of " + str(want, "skuname") + " does not match");
                }
            }
        }
        pending.remove(id);
        int actId = accept(u, p.activity);
        return json(200, obj("actId", actId, "actId_str", String.valueOf(actId), "statusMessage", "Verified"));
    }

    // /rest/upload/picture
    private Reply picture(Map<String, byte[]> parts) {
        String actid = parts.containsKey("actid") ? new String(parts.get("actid"), StandardCharsets.UTF_8).trim() : "";
        for (Act a : acts) {
            if (String.valueOf(a.id).equals(actid)) {
                byte[] file = parts.get("myFile");
                if (file == null || file.length == 0) return message(400, "No picture");
                pictures.put(a.id, file);
                log("Picture for activity " + a.id + ": " + file.length + " bytes");
                return message(200, "Picture saved");
            }
        }
        return message(400, "Unknown activity " + actid);
    }

    // /rest/upload/gpsoutletpicture
    private Reply gpsPicture(User u, Map<String, byte[]> parts) {
        String code = part(parts, "outletcode");
        if (outlet(u, "outletCode", code) == null) return message(400, "Unknown outlet " + code);
        String lat = part(parts, "latitude");
        String lng = part(parts, "longitude");
        if (point(lat + "," + lng) == null) return message(400, "Invalid location " + lat + "," + lng);
        byte[] file = parts.get("myFile");
        if (file == null || file.length == 0) return message(400, "No picture");
        u.location.put(code, new String[] {lat, lng});
        gpsPictures.put(code, file);
        touch(u);
        log("Outlet " + code + " located at " + lat + "," + lng + " (" + file.length + " bytes photo)");
        return message(200, "Outlet location saved");
    }

    private static String part(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8).trim() : "";
    }

    // /rest/activity/offline
    private Reply offline(User u, JsonObject in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(in, "activities")) {
            JsonObject el = e.getAsJsonObject();
            int actId = 0;
            try {
                JsonObject a = parse(str(el, "activityxml"));
                String reason = check(u, a);
                if (reason == null) {
                    actId = accept(u, a);
                } else {
                    log("Offline activity " + str(el, "pkey") + " refused: " + reason);
                }
            } catch (RuntimeException ex) {
                log("Offline activity " + str(el, "pkey") + " unreadable: " + ex);
            }
            out.add(obj("pkey", el.get("pkey"), "savedflag", actId > 0 ? 1 : 0, "act", obj("actId", actId)));
        }
        return json(200, obj("activities", out));
    }

    // /rest/activity/erroneousactivity/...
    private Reply erroneous(String p) throws IOException {
        String rest = p.substring("/rest/activity/erroneousactivity/".length());
        // No slash: an empty imei, whose "//" the app's HTTP client (httpclient 4.5) folds into one.
        int slash = rest.indexOf('/');
        if (rest.isEmpty()) return json(400, obj("actId", 0, "statusMessage", "No payload"));
        String payload = URLDecoder.decode(rest.substring(slash + 1), "UTF-8");
        erroneous.add(payload);
        int id = nextActId++;
        log("Erroneous activity " + id + " logged from device '" + URLDecoder.decode(rest.substring(0, Math.max(slash, 0)), "UTF-8") + "': " + payload);
        return json(200, obj("actId", id, "statusMessage", "Logged"));
    }

    // /rest/activity/tracker
    private Reply tracker(User u, JsonObject in) {
        fixes.add(in);
        log("Fix from " + u.name + ": " + str(in, "gpsLatitude") + "," + str(in, "gpsLongitude"));
        return json(200, obj("timetaken", u.data.get("trackerInterval"), "statusMessage", "ok"));
    }

    // /rest/tdata
    private Reply tdata(User u) {
        int visited = 0, todays = 0, count = 0;
        String dow = new SimpleDateFormat("EEE", Locale.US).format(new Date());
        for (JsonElement e : u.data.getAsJsonArray("outlets")) {
            if (today().equals(u.lastSent.get(str(e.getAsJsonObject(), "outletCode")))) visited++;
            if (str(e.getAsJsonObject(), "dayOfWeek").equals(dow)) todays++;
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (Act a : acts) {
            if (a.user != u || !a.date.equals(today())) continue;
            count++;
            amount = amount.add(a.amount);
        }
        JsonArray rows = new JsonArray();
        row(rows, "Outlets", String.valueOf(u.data.getAsJsonArray("outlets").size()), "t1");
        row(rows, "Outlets for " + dow, String.valueOf(todays), "t1");
        row(rows, "Visited today", String.valueOf(visited), "t1");
        row(rows, "Activities today", String.valueOf(count), "t1");
        row(rows, "Amount collected today", amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), "t1");
        for (User other : users.values()) {
            if (!sessions.containsValue(other)) row(rows, str(other.data.getAsJsonObject("settings"), "userName"), "", "t3");
        }
        return json(200, rows);
    }

    private static void row(JsonArray rows, String key, String value, String table) {
        rows.add(obj("sequence", String.valueOf(rows.size() + 1), "key", key, "value", value, "acttype", "", "table", table));
    }

    // /rest/activity/savebeatstartstatus
    private Reply beat(User u, JsonObject in) {
        int status = in.has("status") ? in.get("status").getAsInt() : 0;
        JsonObject o = in.deepCopy();
        o.remove("timestampStart");
        o.remove("timestampEnd");
        JsonObject settings = u.data.getAsJsonObject("settings");
        o.add("spid", settings.get("spid"));
        o.add("distid", settings.get("distid"));
        Date now = new Date();
        if (status == 0 || status == 2) {
            merge(o, obj("status", 1, "startTime", format("yyyy-MM-dd HH:mm:ss", now), "displayST", format("hh:mm a", now),
                    "endTime", null, "displayET", null, "color", "#4CAF50"));
        } else if (status == 1) {
            if (!o.has("startTime") && u.beat.isJsonObject()) {
                merge(o, obj("startTime", u.beat.getAsJsonObject().get("startTime"), "displayST", u.beat.getAsJsonObject().get("displayST")));
            }
            merge(o, obj("status", 2, "endTime", format("yyyy-MM-dd HH:mm:ss", now), "displayET", format("hh:mm a", now), "color", "#F44336"));
        } else {
            return message(400, "Unknown beat status " + status);
        }
        u.beat = o;
        log("Beat of " + u.name + (status == 1 ? " stopped" : " started"));
        return json(200, o);
    }

    // /rest/activity/saveoutletstartstatus
    private Reply outletStatus(User u, JsonObject in) {
        String code = str(in, "outletcode");
        JsonObject outlet = outlet(u, "outletCode", code);
        if (outlet == null) return message(400, "Unknown outlet " + code);
        int status = in.has("status") ? in.get("status").getAsInt() : 0;
        JsonObject o = in.deepCopy();
        for (String k : new String[] {"sortTimestampStart", "sortTimestampEnd", "deliveryTimestampStart", "deliveryTimestampEnd"}) o.remove(k);
        JsonObject settings = u.data.getAsJsonObject("settings");
        o.add("outletId", outlet.get("spOId"));
        o.add("spid", settings.get("spid"));
        o.add("distid", settings.get("distid"));
        // state reached -> {time field, display field, colour}: 1 sorting started, 2 sorting stopped,
        // 3 delivery started, 4 delivery stopped
        String[][] states = {{"sortStartTime", "displaySST", "#FFC107"}, {"sortEndTime", "displaySET", "#2196F3"},
                {"deliveryStartTime", "displayDST", "#9C27B0"}, {"deliveryEndTime", "displayDET", "#4CAF50"}};
        if (status < 0 || status > 4) return message(400, "Unknown outlet status " + status);
        int next = status == 4 ? 1 : status + 1;
        if (next == 1) {
            for (String[] st : states) {
                o.remove(st[0]);
                o.remove(st[1]);
            }
        }
        Date now = new Date();
        String[] st = states[next - 1];
        merge(o, obj("status", next, st[0], format("yyyy-MM-dd HH:mm:ss", now), st[1], format("hh:mm a", now), "color", st[2]));
        log("Outlet " + code + " of " + u.name + " now in state " + o.get("status"));
        return json(200, o);
    }

    // Directions: a straight line from origin to destination in four steps.
    private Reply directions(String query) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        // The real service also accepts an address or a place ID as origin or destination. Here
        // anything but a numeric "lat,lng" pair, such as "Bangalore", makes point return null, and
        // the reply is INVALID_REQUEST with an empty routes array.
        double[] from = point(q.get("origin"));
        double[] to = point(q.get("destination"));
        if (from == null || to == null) return json(200, obj("status", "INVALID_REQUEST", "routes", new JsonArray()));
        // Where the real service follows roads and may answer ZERO_RESULTS when no route exists,
        // this one always draws a straight line in four equal steps. Each step's polyline holds
        // just its two end points. For example, origin 0,0 and destination 4,8 give the steps
        // (0,0)-(1,2), (1,2)-(2,4), (2,4)-(3,6) and (3,6)-(4,8). A parser that joins every step's
        // points, as DataParser does, therefore gets eight points, with each inner joint repeated.
        int n = 4;
        JsonArray steps = new JsonArray();
        for (int i = 0; i < n; i++) {
            double[][] seg = new double[2][];
            for (int j = 0; j < 2; j++) {
                double f = (double) (i + j) / n;
                seg[j] = new double[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f};
            }
            steps.add(obj("polyline", obj("points", encode(seg))));
        }
        JsonArray legs = new JsonArray();
        legs.add(obj("steps", steps));
        JsonArray routes = new JsonArray();
        routes.add(obj("legs", legs));
        // The reply holds one route with one leg, and carries only status and the steps'
        // polylines. Real replies also give distance, duration, bounds, overview_polyline and
        // geocoded_waypoints, so code that reads those fields finds them missing here.
        return json(200, obj("status", "OK", "routes", routes));
    }

    private static double[] point(String s) {
        if (s == null) return null;
        String[] ll = s.split(",");
        if (ll.length != 2) return null;
        try {
            double lat = Double.parseDouble(ll[0].trim());
            double lng = Double.parseDouble(ll[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The encoded-polyline format: E5 deltas, zig-zag signed, 5-bit chunks offset by 63. */
    static String encode(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long[] last = new long[2];
        for (double[] p : points) {
            for (int k = 0; k < 2; k++) {
                long e5 = Math.round(p[k] * 1e5);
                long v = e5 - last[k] < 0 ? ~((e5 - last[k]) << 1) : (e5 - last[k]) << 1;
                last[k] = e5;
                for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
        }
        return sb.toString();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] content = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The member as an array; empty when absent or not an array. */
    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** An object from key, value pairs (JsonElement, Number, String, Boolean or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Copies the members of from into to; returns to. */
    private static JsonObject merge(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue());
        return to;
    }

    /** A member as text; "" when absent or null. */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String format(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    private static String now() { return format("yyyy-MM-dd HH:mm:ss", new Date()); }
    private static String today() { return day(0); }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return format("yyyy-MM-dd", c.getTime());
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
