/*
 * Checks where Config gets its server settings and how WebApiClient's two charger-verification
 * calls talk to a backend. The first test stores a ConfigJson in preferences and sets the
 * eready.server system property, showing the property wins for both server getters while set, with
 * stored and default values behind it; it puts back the global state it touched. The second runs a
 * local HTTP server that records the last request and answers with a swappable JSON body, then
 * checks path, Authorization header, body, decoded reply, error code, and the result once the
 * server is gone.
 */
package galmetia.com.scooterblethd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltavex.eready.scooterble.Config;
import com.soltavex.eready.scooterble.ConfigJson;
import com.soltavex.eready.tool.PreferencesTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/** Config's server settings and WebApiClient's charger-verification calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    @Test
    public void configReadsPropertyThenStoredSettings() {
        ConfigJson stored = new ConfigJson();
        // Port 9 here and port 8 in the property make it plain which source a getter read.
        stored.GalmetiaServer = "http://127.0.0.1:9/";
        stored.ScooterMac = "AA:BB:CC:DD:EE:FF";
        PreferencesTools.getInstance().saveProperty(RuntimeEnvironment.getApplication(), "key_preferences_config", stored);
        // DefScooterId and the system property are process-wide, so both are saved for the finally
        // block.
        String defId = Config.DefScooterId;
        String server = System.getProperty("eready.server");
        Config.DefScooterId = "def-id";
        System.setProperty("eready.server", "http://127.0.0.1:8/");
        try {
            assertEquals("http://127.0.0.1:8/", Config.Inst().GalmetiaServer());
            assertEquals("http://127.0.0.1:8/", Config.Inst().OemSever());
            System.clearProperty("eready.server");
            assertEquals("http://127.0.0.1:9/", Config.Inst().GalmetiaServer());
            assertEquals("AA:BB:CC:DD:EE:FF", Config.Inst().ScooterMac());
            // ScooterId falls back to the static default when none is stored, and the token stays
            // null.
            assertEquals("def-id", Config.Inst().ScooterId());
            assertNull(Config.Inst().AuthorizationToken());
        } finally {
            if (server != null) System.setProperty("eready.server", server);
            Config.DefScooterId = defId;
        }
    }

    @Test
    public void verifyOnboardCharger() throws Exception {
        UUID scooter = UUID.randomUUID();
        UUID charging = UUID.randomUUID();
        // One-element arrays let the lambda, which can capture only effectively final locals,
        // record the request and serve a reply the test swaps later.
        String[] reply = {"{\"Code\":0,\"EncryptedNumB\":\"AQI=\",\"EncryptedData\":\"AwQ=\",\"ChargingId\":\"" + charging + "\"}"};
        String[] request = new String[2];
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context covers every path under /WebService/Web/, so both calls reach this handler.
        server.createContext("/WebService/Web/", ex -> {
            request[0] = ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Authorization");
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one token.
            request[1] = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] out = reply[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            Result<VerifyOnboardChargerOutData> r = WebApiClient.getInstance().verifyOnboardCharger(url, "tok", scooter,
                    new byte[]{1}, new byte[]{2}, new byte[]{3}, new byte[]{4, 5});
            // The token goes out as the bare Authorization value, with no scheme prefix.
            assertEquals("/WebService/Web/VerifyOnboardCharger tok", request[0]);
            JsonObject body = JsonParser.parseString(request[1]).getAsJsonObject();
            assertEquals(scooter.toString(), body.get("ScooterId").getAsString());
            // ExchangeData is the Base64 of the last byte array argument {4, 5}; trim lets a
            // trailing line break or space pass.
            assertEquals("BAU=", body.get("ExchangeData").getAsString().trim());
            assertEquals(0, r.getError().getCode());
            // Base64 fields arrive decoded: AQI= becomes {1, 2}.
            assertArrayEquals(new byte[]{1, 2}, r.getData().EncryptedNumB);
            assertArrayEquals(new byte[]{3, 4}, r.getData().EncryptedData);
            assertEquals(charging, r.getData().ChargingId);

            // A non-zero Code alone yields that code and no data.
            reply[0] = "{\"Code\":11}";
            r = WebApiClient.getInstance().verifyOnboardCharger(url, "tok", scooter, new byte[1], new byte[1], new byte[1], new byte[1]);
            assertEquals(11, r.getError().getCode());
            assertNull(r.getData());

            // The ack posts only the charging id as JSON; its result is not checked.
            WebApiClient.getInstance().verifyOnboardChargerAck(url, "tok", charging);
            assertEquals("/WebService/Web/VerifyOnboardChargerAck tok", request[0]);
            assertEquals("{\"ChargingId\":\"" + charging + "\"}", request[1]);
        } finally {
            server.stop(0);
        }
        // With the server stopped the connection fails, and the call returns code -1 rather than
        // throwing.
        assertEquals(-1, WebApiClient.getInstance().verifyOnboardCharger(url, "tok", scooter,
                new byte[1], new byte[1], new byte[1], new byte[1]).getError().getCode());
    }
}
