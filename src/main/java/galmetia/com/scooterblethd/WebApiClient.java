/*
 * Sends the two charger-verification requests to the web service and turns the replies into
 * results. Each public method fills an @Expose request object, turns it into JSON with
 * ScooterPacketHelper.jsonHelper and sends it through post. post returns the body only for HTTP
 * 200 and null otherwise. verifyOnboardCharger parses the same body twice, once as ErrorData for
 * its Code and once as VerifyOnboardChargerOutData. verifyOnboardChargerAck only checks that a
 * body came back.
 */
package galmetia.com.scooterblethd;

import com.google.gson.annotations.Expose;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Charger-verification calls of the token renewal (3005), as JSON POSTs through jsonHelper to
 * server + "WebService/Web/...", with the token as Authorization header. Calls block.
 */
public class WebApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static WebApiClient instance;
    /**
     * One client is reused for every call through the single instance, so OkHttp can reuse pooled
     * connections. A server that stays silent makes a call fail after 30 seconds, and post turns
     * that failure into null.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Synchronized so that two threads calling this at the same moment cannot build two instances.
     */
    public static synchronized WebApiClient getInstance() {
        if (instance == null) {
            instance = new WebApiClient();
        }
        return instance;
    }

    static class VerifyOnboardChargerInData {
        @Expose
        UUID ScooterId;
        @Expose
        byte[] RandomNumA;
        @Expose
        byte[] RandomNumB;
        @Expose
        byte[] Cipher;
        @Expose
        byte[] ExchangeData;
    }

    static class VerifyOnboardChargerAckInData {
        @Expose
        UUID ChargingId;
    }

    /**
     * Reply {"Code":0,"EncryptedNumB":..,"EncryptedData":..,"ChargingId":..} gives the data; a
     * nonzero Code is the error with no data. Any other HTTP status or a failed call gives -1.
     */
    public Result<VerifyOnboardChargerOutData> verifyOnboardCharger(String server, String token, UUID scooterId,
                                                                    byte[] randomNumA, byte[] randomNumB, byte[] cipher, byte[] exchangeData) {
        Result<VerifyOnboardChargerOutData> result = new Result<>();
        VerifyOnboardChargerInData in = new VerifyOnboardChargerInData();
        in.ScooterId = scooterId;
        in.RandomNumA = randomNumA;
        in.RandomNumB = randomNumB;
        in.Cipher = cipher;
        in.ExchangeData = exchangeData;
        String reply = post(server + "WebService/Web/VerifyOnboardCharger", token, ScooterPacketHelper.jsonHelper.toJson(in));
        // Null covers both a non-200 status and a thrown exception, so the caller cannot tell them
        // apart. Both give error code -1 and no data.
        if (reply == null) {
            result.setErrorCode(-1);
            return result;
        }
        // ErrorData starts with Code 0, so a 200 body with no Code field counts as success.
        // {"Code":5}, for example, leaves the data unset with error 5.
        result.setError(ScooterPacketHelper.jsonHelper.fromJson(reply, ErrorData.class));
        if (result.getError().getCode() == 0) {
            result.setData(ScooterPacketHelper.jsonHelper.fromJson(reply, VerifyOnboardChargerOutData.class));
        }
        return result;
    }

    /**
     * Tells the server the charging token was stored. True on HTTP 200.
     */
    public boolean verifyOnboardChargerAck(String server, String token, UUID chargingId) {
        VerifyOnboardChargerAckInData in = new VerifyOnboardChargerAckInData();
        in.ChargingId = chargingId;
        // Any 200 reply counts as acknowledged; its body is not looked at.
        return post(server + "WebService/Web/VerifyOnboardChargerAck", token, ScooterPacketHelper.jsonHelper.toJson(in)) != null;
    }

    /**
     * Returns the body of a 200 reply, otherwise null.
     */
    private String post(String url, String token, String json) {
        try {
            // The token is sent as the Authorization header exactly as given. OkHttp rejects a
            // null header value with an exception, and the catch below turns that into null.
            Request request = new Request.Builder().url(url)
                    .addHeader("Authorization", token)
                    .post(RequestBody.create(JSON, json))
                    .build();
            // try-with-resources closes the response on every path, including the non-200 return,
            // so its connection is released.
            try (Response response = client.newCall(request).execute()) {
                if (response.code() != 200) {
                    LogUtil.logError("WebApiClient post: code=" + response.code() + ", url=" + url);
                    return null;
                }
                // string() reads the whole body into memory, and it can be read only once.
                return response.body().string();
            }
        } catch (Exception x) {
            LogUtil.logError("WebApiClient post:" + x + "," + LogUtil.stackTraceToString(x));
            return null;
        }
    }
}
