// Stand-in for the eReady backend (every api/... path of ereadyApi) and for the key server of
// WebApi (WebService/Web/GetKey, GetScooterDlcList): one HTTP server on 127.0.0.1 whose state is
// loaded from stubs/backend-data.json at each start.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static JsonObject data;
    static final Map<String, byte[]> images = new HashMap<>();
    static String base;
    private static String macKey;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final HttpServer server;

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start(int port) {
        try {
            load();
            macKey = System.getProperty("eready.mac.key", "eready-dev-mac-key");
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", BackendServer::handle);
            s.start();
            base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            System.setProperty("eready.server", base);
            return new BackendServer(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend stand-in on " + base);
    }

    static synchronized void load() throws IOException {
        try (FileReader r = new FileReader("stubs/backend-data.json", UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        images.clear();
    }

    /** For tests of the current periods: moves the riding and cycle records by whole months to end last month. */
    public static synchronized void moveRecordsToLastMonth() {
        shiftToLastMonth("riding_histories", "snap_time");
        shiftToLastMonth("cycle_statistics", "cycle_start_time", "last_snap_time");
    }

    private static void shiftToLastMonth(String list, String... fields) {
        long latest = 0;
        for (JsonElement e : data.getAsJsonArray(list)) {
            latest = Math.max(latest, e.getAsJsonObject().get(fields[0]).getAsLong());
        }
        ZoneId zone = ZoneId.systemDefault();
        long months = ChronoUnit.MONTHS.between(YearMonth.from(Instant.ofEpochSecond(latest).atZone(zone)), YearMonth.now(zone).minusMonths(1));
        for (JsonElement e : data.getAsJsonArray(list)) {
            for (String f : fields) {
                ZonedDateTime t = Instant.ofEpochSecond(e.getAsJsonObject().get(f).getAsLong()).atZone(zone);
                e.getAsJsonObject().addProperty(f, t.plusMonths(months).toEpochSecond());
            }
        }
    }

    /** The key the scooter with this ScooterId (s_vin) holds now, or null. */
    public static synchronized byte[] scooterKey(String scooterId) {
        if (data == null) {
            try {
                load();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        JsonObject keys = data.getAsJsonObject("scooter_keys");
        String id = scooterId.toLowerCase();
        return keys.has(id) ? Base64.getDecoder().decode(keys.get(id).getAsString()) : null;
    }

    /**
     * For the scooter stand-in on a change-key frame (182): opens EncryptedKeyData made by GetKey
     * for these RandBytes with the scooter's current key and, when its check holds, makes the new
     * key the scooter's key.
     */
    public static synchronized boolean changeKey(String scooterId, byte[] randBytes, byte[] encryptedKeyData) {
        byte[] key = scooterKey(scooterId);
        if (key == null || encryptedKeyData.length < 64) {
            return false;
        }
        byte[] newKey = xor(Arrays.copyOf(encryptedKeyData, 32), sha256(key, randBytes));
        if (!Arrays.equals(hmac(key, newKey, randBytes), Arrays.copyOfRange(encryptedKeyData, 32, 64))) {
            return false;
        }
        data.getAsJsonObject("scooter_keys").addProperty(scooterId.toLowerCase(), Base64.getEncoder().encodeToString(newKey));
        return true;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            synchronized (BackendServer.class) {
                if (path.startsWith("WebService/Web/")) {
                    String[] reply = keyServer(path, ex.getRequestHeaders().getFirst("Authorization"), body);
                    code = Integer.parseInt(reply[0]);
                    out = reply[1].getBytes(UTF_8);
                } else if (path.startsWith("images/") && images.containsKey(path.substring(7))) {
                    type = "image/png";
                    out = images.get(path.substring(7));
                } else {
                    Map<String, String> f = new HashMap<>();
                    Map<String, byte[]> files = new HashMap<>();
                    String ctype = ex.getRequestHeaders().getFirst("Content-Type");
                    if (ctype != null && ctype.startsWith("multipart/")) {
                        multipart(ctype, body, f, files);
                    } else {
                        form(new String(body, UTF_8), f);
                    }
                    JsonObject reply = path.equals("api/weather_data") || macStr(f.get("timestamp")).equals(f.get("mac"))
                            ? BackendApi.answer(path, f, files) : BackendApi.reply(false, "Invalid mac", null);
                    if (reply == null) {
                        code = 404;
                        reply = BackendApi.reply(false, "Unknown path " + path, null);
                    }
                    out = reply.toString().getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Returns {http code, body}. */
    private static String[] keyServer(String path, String auth, byte[] body) {
        JsonObject in = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        // The key and charger servers take the login token of a live backend session.
        boolean tokenOk = BackendApi.session(auth) != null;
        if (path.startsWith("WebService/Web/VerifyOnboardCharger")) {
            return BackendApi.charger(path, tokenOk, in);
        }
        String id = in.get("ScooterId").getAsString().toLowerCase();
        JsonObject out = new JsonObject();
        if (path.equals("WebService/Web/GetKey")) {
            if (!tokenOk) {
                return new String[]{"401", "{\"Message\":\"Invalid token\"}"};
            }
            byte[] key = scooterKey(id);
            byte[] rand = Base64.getMimeDecoder().decode(in.get("RandBytes").getAsString());
            if (key == null || rand.length != 64) {
                return new String[]{"400", "{\"Message\":\"Invalid scooter or RandBytes\"}"};
            }
            byte[] newKey = new byte[32];
            RANDOM.nextBytes(newKey);
            byte[] enc = Arrays.copyOf(xor(newKey, sha256(key, rand)), 64);
            System.arraycopy(hmac(key, newKey, rand), 0, enc, 32, 32);
            out.addProperty("EncryptedKeyData", Base64.getEncoder().encodeToString(enc));
            out.addProperty("TmpKey", Base64.getEncoder().encodeToString(newKey));
        } else if (path.equals("WebService/Web/GetScooterDlcList")) {
            // WebApi sends this one without Authorization; a token that is sent must be valid.
            JsonArray files = data.getAsJsonObject("dlc_files").getAsJsonArray(id);
            if ((auth != null && !tokenOk) || files == null) {
                return new String[]{auth != null && !tokenOk ? "401" : "404", "{\"Message\":\"Refused\"}"};
            }
            out.add("Files", files);
        } else {
            return new String[]{"404", "{}"};
        }
        return new String[]{"200", out.toString()};
    }

    /** Lowercase hex HMAC-SHA256 of the timestamp text, keyed by the eready.mac.key setting read at start. */
    static String macStr(String timestamp) {
        if (timestamp == null) {
            return "";
        }
        byte[] h = hmac(macKey.getBytes(UTF_8), timestamp.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : h) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static byte[] hmac(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] p : parts) {
                mac.update(p);
            }
            return mac.doFinal();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] a, byte[] b) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(a);
            return md.digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    private static void form(String body, Map<String, String> f) {
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
    }

    private static void multipart(String ctype, byte[] body, Map<String, String> f, Map<String, byte[]> files) {
        String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                continue;
            }
            byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                files.put(m.group(1), v);
            } else {
                f.put(m.group(1), new String(v, UTF_8));
            }
        }
    }
}
