// Stand-in for the eReady backend: answers each api/... path of ereadyApi from BackendServer's
// state, in the reply shape of the class ereadyApi parses it into; and for the charger-verification
// server of WebApiClient (charger).
package standin;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.maps.android.SphericalUtil;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

class BackendApi {

    static JsonObject answer(String path, Map<String, String> f, Map<String, byte[]> files) {
        JsonObject d = BackendServer.data;
        JsonObject s = session(f.get("login_token"));
        JsonObject u = s == null ? null : find("users", "u_id", str(s, "u_id"));
        JsonObject sc = find("scooters", "s_id", f.get("s_id"));
        switch (path) {
            case "api/user_post":
                return login(f);
            case "api/user_logout_post":
                if (s == null) {
                    return reply(false, "Invalid login token", null);
                }
                d.getAsJsonArray("sessions").remove(s);
                return ok(obj("logout", "success"));
            case "api/device_logout":
                return logout("device_id", f.get("device_id"));
            case "api/uid_logout":
                return logout("u_id", f.get("u_id"));
            case "api/check_login":
                if (s == null) {
                    return reply(false, "Invalid login token", null);
                }
                s.addProperty("reg_id", f.get("reg_id"));
                u.addProperty("u_firebase_id", f.get("reg_id"));
                return ok(obj("u_id", str(u, "u_id"), "login_token", str(s, "login_token"),
                        "is_push", str(s, "reg_id").isEmpty() ? "0" : "1", "reg_id", str(s, "reg_id")));
            case "api/scooter_register":
            case "api/scooter_unregister":
                if (s == null) {
                    return reply(false, "Invalid login token", null);
                }
                if (sc == null || !u.getAsJsonArray("scooters").contains(new JsonPrimitive(str(sc, "s_id")))) {
                    return reply(false, "Invalid scooter", null);
                }
                boolean register = path.equals("api/scooter_register");
                if (register == sc.get("registered").getAsBoolean()
                        || (!register && !str(sc, "driver_id").equals(str(u, "u_id")))) {
                    return reply(false, register ? "Scooter is registered" : "Scooter is not registered by this user", null);
                }
                sc.addProperty("registered", register);
                sc.addProperty("driver", register ? str(u, "u_name") : "");
                sc.addProperty("driver_id", register ? str(u, "u_id") : "");
                return ok(register ? obj("register", "success") : obj("unregister", "success"));
            case "api/scooter_post":
            case "api/scooter_put":
                if (sc == null) {
                    return reply(false, "Invalid scooter", null);
                }
                if (path.equals("api/scooter_put")) {
                    sc.addProperty("s_custom_name", f.get("custom_name"));
                }
                return ok(sc);
            case "api/user_put":
                if (s == null) {
                    return reply(false, "Invalid login token", null);
                }
                setIfGiven(u, "password", f.get("new_password"));
                setIfGiven(u, "u_nickname", f.get("nickname"));
                setIfGiven(u, "u_birthday", f.get("birthday"));
                if (files.containsKey("u_image")) {
                    BackendServer.images.put(str(u, "u_id"), files.get("u_image"));
                    u.addProperty("u_image", BackendServer.base + "images/" + str(u, "u_id"));
                }
                JsonObject m = u.deepCopy();
                m.remove("password");
                m.remove("scooters");
                m.addProperty("u_login_token", str(s, "login_token"));
                return ok(m);
            case "api/send_scooter_location":
                if (s == null || sc == null) {
                    return reply(false, s == null ? "Invalid login token" : "Invalid scooter", null);
                }
                for (JsonElement p : JsonParser.parseString(f.get("jsondata")).getAsJsonArray()) {
                    sc.addProperty("last_lat", str(p.getAsJsonObject(), "lat"));
                    sc.addProperty("last_lng", str(p.getAsJsonObject(), "lng"));
                }
                return ok(obj("s_id", str(sc, "s_id"), "last_lat", str(sc, "last_lat"), "last_lng", str(sc, "last_lng")));
            case "api/sdk_error_code":
                return ok(d.get("error_codes"));
            case "api/get_geofence":
                return ok(d.get("geofences"));
            case "api/get_points":
                return s == null ? reply(false, "Invalid login token", null) : points(f);
            case "api/get_static_info":
                return ok(d.get("static_info"));
            case "api/get_version":
                return ok(d.get("versions"));
            case "api/get_sound_effect":
                return ok(d.get("sound_effects"));
            case "api/weather_data":
                return ok(d.get("weather"));
            case "api/get_fcm_pushed": {
                JsonArray out = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("fcm_messages")) {
                    String to = str(e.getAsJsonObject(), "u_id");
                    if (to.isEmpty() || to.equals(f.get("u_id"))) {
                        out.add(e);
                    }
                }
                return ok(out);
            }
            case "api/set_fcm_status":
                for (String id : f.get("fcm_ids").split(",")) {
                    JsonObject msg = find("fcm_messages", "fcm_id", id.trim());
                    if (msg != null) {
                        msg.addProperty("status", f.get("status"));
                    }
                }
                return ok(obj("fcm_ids", f.get("fcm_ids"), "status", f.get("status")));
            case "api/get_scooter_jwt": {
                JsonObject v = find("scooters", "s_vin", f.get("s_vin"));
                if (v == null) {
                    return reply(false, "Invalid s_vin", null);
                }
                Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
                JsonObject claims = obj("s_vin", str(v, "s_vin"), "s_id", str(v, "s_id"));
                claims.addProperty("iat", Instant.now().getEpochSecond());
                String jwt = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + b64.encodeToString(claims.toString().getBytes(UTF_8));
                jwt += "." + b64.encodeToString(BackendServer.hmac(str(d, "jwt_secret").getBytes(UTF_8), jwt.getBytes(UTF_8)));
                return ok(new JsonPrimitive(jwt));
            }
            case "api/get_theme_raw": {
                JsonObject t = d.getAsJsonObject("themes").getAsJsonObject(Objects.toString(f.get("theme")));
                if (t == null) {
                    return reply(false, "Invalid theme", null);
                }
                JsonObject r = ok(t.get("data"));
                r.add("file", t.get("file"));
                return r;
            }
            case "api/get_scooter_user": {
                JsonObject st = find("scooter_status", "s_licence_plate", f.get("s_licence_plate"));
                return st == null ? reply(false, "Invalid licence plate", null) : ok(st);
            }
            case "api/scooter_riding_histories":
                return history("riding_histories", "snap_time", f.get("s_scooter_id"), f.get("time_from"), f.get("time_to"));
            case "api/scooter_cycle_statistics":
                return history("cycle_statistics", "cycle_start_time", f.get("s_scooter_id"),
                        f.get("cycle_start_time_from"), f.get("cycle_start_time_to"));
            case "api/get_gostation": {
                JsonArray out = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("go_stations")) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    int count = 0;
                    for (String id : vmIds(str(g, "g_vm_id_list"))) {
                        JsonObject vm = find("vending_machines", "g_vm_id", id);
                        count += vm == null ? 0 : vm.get("qualified_battery_pair_count").getAsInt();
                    }
                    g.addProperty("battery_count", count);
                    out.add(g);
                }
                return ok(out);
            }
            case "api/get_vm_statues": {
                JsonArray out = new JsonArray();
                for (String id : vmIds(Objects.toString(f.get("g_vm_id_list"), ""))) {
                    JsonObject vm = find("vending_machines", "g_vm_id", id);
                    if (vm == null) {
                        return reply(false, "Invalid vm id " + id, null);
                    }
                    out.add(vm);
                }
                return ok(out.size() == 1 ? out.get(0) : out);
            }
            default:
                return null;
        }
    }

    /** Checks account and password, refuses an account in use on another device, opens a session. */
    private static JsonObject login(Map<String, String> f) {
        JsonObject u = find("users", "u_account", f.get("account"));
        if (u == null || !str(u, "password").equals(f.get("password"))) {
            return reply(false, "Invalid Account or Password", null);
        }
        String uid = str(u, "u_id");
        String device = Objects.toString(f.get("device_id"), "");
        for (Iterator<JsonElement> it = BackendServer.data.getAsJsonArray("sessions").iterator(); it.hasNext(); ) {
            JsonObject s = it.next().getAsJsonObject();
            if (str(s, "u_id").equals(uid)) {
                if (!str(s, "device_id").equals(device)) {
                    return reply(false, "Account is logging now!", obj("u_id", uid));
                }
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        BackendServer.data.getAsJsonArray("sessions").add(obj("login_token", token, "u_id", uid, "device_id", device, "reg_id", ""));
        u.addProperty("u_device_id", device);
        JsonObject ld = u.deepCopy();
        ld.remove("password");
        ld.addProperty("u_login_token", token);
        JsonArray scooters = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("scooters")) {
            scooters.add(find("scooters", "s_id", id.getAsString()));
        }
        ld.add("scooters", scooters);
        return ok(ld);
    }

    /** Ends every session whose field key has this value. */
    private static JsonObject logout(String key, String value) {
        JsonObject ended = null;
        for (Iterator<JsonElement> it = BackendServer.data.getAsJsonArray("sessions").iterator(); it.hasNext(); ) {
            JsonObject s = it.next().getAsJsonObject();
            if (str(s, key).equals(value)) {
                ended = s;
                it.remove();
            }
        }
        if (ended == null) {
            return reply(false, "No login found", null);
        }
        JsonObject u = find("users", "u_id", str(ended, "u_id"));
        return ok(obj("u_id", str(u, "u_id"), "user_name", str(u, "u_name"), "mgs", "logout"));
    }

    /**
     * Records of one scooter whose time field falls in the range, taken in the client's zone:
     * dates yyyy/MM/dd (riding) or months yyyy-MM (cycles), both ends included. vm_name goes out
     * as JSON text.
     */
    private static JsonObject history(String list, String timeField, String scooterId, String from, String to) {
        boolean months = from != null && from.contains("-");
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.data.getAsJsonArray(list)) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            LocalDate day = Instant.ofEpochSecond(r.get(timeField).getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            boolean in = months
                    ? !YearMonth.from(day).isBefore(YearMonth.parse(from)) && !YearMonth.from(day).isAfter(YearMonth.parse(to))
                    : !day.isBefore(LocalDate.parse(from, DAY)) && !day.isAfter(LocalDate.parse(to, DAY));
            if (str(r, "scooter_id").equals(scooterId) && in) {
                if (r.has("vm_name")) {
                    r.addProperty("vm_name", r.get("vm_name").toString());
                }
                out.add(r);
            }
        }
        return ok(out);
    }

    /**
     * The points of the asked type (every type when it is blank) whose name or address holds the
     * keyword; where the user and a point both have a position, only within range kilometres.
     */
    private static JsonObject points(Map<String, String> f) {
        JsonObject all = BackendServer.data.getAsJsonObject("points");
        String type = Objects.toString(f.get("type"), "");
        String keyword = Objects.toString(f.get("keyword"), "").trim();
        String range = Objects.toString(f.get("range"), "").trim();
        LatLng user = position(f.get("user_lat"), f.get("user_lng"));
        JsonObject out = obj();
        out.add("info", all.get("info"));
        for (String t : all.keySet()) {
            if (t.equals("info") || !(type.isEmpty() || type.equals(t))) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : all.getAsJsonArray(t)) {
                JsonObject p = e.getAsJsonObject();
                LatLng at = position(str(p, "p_lat"), str(p, "p_lng"));
                if ((str(p, "p_name").contains(keyword) || str(p, "p_address").contains(keyword))
                        && (user == null || at == null || range.isEmpty() || SphericalUtil.computeDistanceBetween(user, at) / 1000 <= Double.parseDouble(range))) {
                    list.add(p);
                }
            }
            out.add(t, list);
        }
        return ok(out);
    }

    private static LatLng position(String lat, String lng) {
        return lat == null || lng == null || lat.trim().isEmpty() || lng.trim().isEmpty()
                ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private static String[] vmIds(String list) {
        return list.replace("[", "").replace("]", "").replace("\"", "").split(",");
    }

    static JsonObject session(String token) {
        return token == null || token.isEmpty() ? null : find("sessions", "login_token", token);
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : BackendServer.data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void setIfGiven(JsonObject o, String key, String value) {
        if (value != null && !value.isEmpty()) {
            o.addProperty(key, value);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return reply(true, "", data);
    }

    /**
     * Charger-verification server of WebApiClient: VerifyOnboardCharger checks the scooter's Cipher
     * (HMAC of RandomNumA, RandomNumB and ExchangeData under the scooter key) and hands out a new
     * charging token for the scooter; VerifyOnboardChargerAck marks that session acknowledged.
     * Returns {http code, body}; Code 11 unknown scooter, 12 cipher check failed.
     */
    static String[] charger(String path, boolean tokenOk, JsonObject in) {
        if (!tokenOk) {
            return new String[]{"401", "{\"Message\":\"Invalid token\"}"};
        }
        JsonObject d = BackendServer.data;
        if (!d.has("charging_sessions")) {
            d.add("charging_sessions", new JsonArray());
        }
        if (path.equals("WebService/Web/VerifyOnboardChargerAck")) {
            JsonObject s = find("charging_sessions", "ChargingId", str(in, "ChargingId"));
            if (s == null) {
                return new String[]{"404", "{\"Message\":\"Unknown ChargingId\"}"};
            }
            s.addProperty("Acked", true);
            return new String[]{"200", "{}"};
        }
        byte[] key = BackendServer.scooterKey(str(in, "ScooterId"));
        if (key == null) {
            return new String[]{"200", "{\"Code\":11}"};
        }
        Base64.Decoder dec = Base64.getMimeDecoder();
        byte[] a = dec.decode(str(in, "RandomNumA"));
        byte[] b = dec.decode(str(in, "RandomNumB"));
        if (!Arrays.equals(dec.decode(str(in, "Cipher")), BackendServer.hmac(key, a, b, dec.decode(str(in, "ExchangeData"))))) {
            return new String[]{"200", "{\"Code\":12}"};
        }
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);
        byte[] enc = BackendServer.hmac(key, a);
        for (int i = 0; i < 32; i++) {
            enc[i] ^= token[i];
        }
        Base64.Encoder b64 = Base64.getEncoder();
        JsonObject s = obj("ChargingId", UUID.randomUUID().toString(), "ScooterId", str(in, "ScooterId").toLowerCase(), "Token", b64.encodeToString(token));
        s.addProperty("Acked", false);
        d.getAsJsonArray("charging_sessions").add(s);
        JsonObject out = obj("EncryptedNumB", b64.encodeToString(BackendServer.hmac(key, b)), "EncryptedData", b64.encodeToString(enc), "ChargingId", str(s, "ChargingId"));
        out.addProperty("Code", 0);
        return new String[]{"200", out.toString()};
    }

    static JsonObject reply(boolean result, String error, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", String.valueOf(result));
        o.addProperty("error_message", error);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }
}
