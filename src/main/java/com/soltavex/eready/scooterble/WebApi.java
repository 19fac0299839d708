/*
 * Posts JSON requests to a server over one shared OkHttp client and turns the replies into typed
 * results. getKey and getDlcList each fill an input object, serialize it with toJson and pass it
 * to invoke, which blocks on the call and returns a WebResult. Each of them parses the body only
 * on status 200 and returns null otherwise, including when the call itself failed. The single
 * instance is created lazily and reached through Inst(). The digest helpers stand apart and return
 * a hash, or null when the algorithm is unavailable.
 */
package com.soltavex.eready.scooterble;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WebApi {
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Every request shares this client, with 30-second connect and read timeouts; execute() blocks
     * the caller, and Android forbids network access on the main thread.
     */
    private OkHttpClient HTTP_CLIENT_LONG = new OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .build();

    private static WebApi mWebAp;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WebApi Inst() {
        if (mWebAp == null) {
            mWebAp = new WebApi();
        }
        return mWebAp;
    }

    private static String TAG = "WebApi";

    /**
     * Any exception is logged and swallowed, so a failed call returns code -1 (CODE_UNKNOWN) with
     * a null response. Callers can tell failure apart only by that code.
     */
    private WebResult invoke(String server, String method, String json, String token) {

        WebResult res = new WebResult();
        try {

            RequestBody requestBody = RequestBody.create(JSON, json);

            Request.Builder builder = new Request.Builder();
            Request request;
            // The token is sent as the whole Authorization header value, with no scheme prefix
            // added.
            if (token != null) {
                // The URL is plain concatenation, so server must end with '/' for a path such as
                // "WebService/Web/GetKey" to join correctly.
                request = builder
                        .url(server + method)
                        .addHeader("Authorization", token)
                        .post(requestBody)
                        .build();
            } else {
                request = builder
                        .url(server + method)
                        .post(requestBody)
                        .build();
            }

            Response response = HTTP_CLIENT_LONG.newCall(request).execute();

            res.setCode(response.code());
            ResponseBody body = response.body();
            // string() reads the whole body once; a missing body leaves the response null.
            if (body != null) {
                res.setResponse(body.string());
            }

        } catch (Exception e) {
            Log.w(TAG, "Exception " + e);
            e.printStackTrace();
        }

        return res;
    }

    /**
     * RandBytes is Number followed by NumberPlus. For example, 4 bytes and 2 bytes give a 6-byte
     * array with NumberPlus at offsets 4 and 5. A null array throws inside the try, and the method
     * then returns null.
     */
    public GetKeyExtOutData getKey(final String Server, final String authorization, final UUID scooterId,byte[] Number,byte[] NumberPlus) {
        GetKeyExtOutData result = null;

        try {
            GetKeyExtInData inData = new GetKeyExtInData();
            inData.ScooterId = scooterId;

            byte[] RandBytes = new byte[Number.length + NumberPlus.length];

            System.arraycopy(Number,0,RandBytes,0,Number.length);
            System.arraycopy(NumberPlus,0,RandBytes,Number.length,NumberPlus.length);

            inData.RandBytes = RandBytes;

            WebResult res = invoke(Server, "WebService/Web/GetKey", inData.toJson(), authorization);
            // Any other code returns null, including -1 from a call that never got a response.
            if (res.getCode() != 200) { // OK
                String response = res.getResponse();
                Log.w(TAG, "getKey fail: code=" + res.getCode() + ", res=" + response);
            } else {
                String response = res.getResponse();
                // The response carries key material, so its content is not logged
                Log.w(TAG, "getKey response received");
                result = GetKeyExtOutData.fromJson(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public GetScooterDlcListOutData getDlcList(final String Server, final String authorization, final UUID scooterId) {
        GetScooterDlcListOutData result = null;

        try {
            GetScooterDlcListInData inData = new GetScooterDlcListInData();
            inData.ScooterId = scooterId;

            // No Authorization header is sent for this call.
            WebResult res = invoke(Server, "WebService/Web/GetScooterDlcList", inData.toJson(), null);
            if (res.getCode() != 200) { // OK
                String response = res.getResponse();
                Log.w(TAG, "getDlcList fail: code=" + res.getCode() + ", res=" + response);
            } else {
                String response = res.getResponse();
                Log.w(TAG, "getDlcList response: " + response);
                result = GetScooterDlcListOutData.fromJson(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] getSHA512(byte[] bytes) {
        return getMessageDigest("SHA-512", bytes);
    }

    /**
     * Returns null when the platform has no provider for the algorithm name.
     */
    public static byte[] getMessageDigest(String algorithm, byte[] bytes) {
        MessageDigest messageDigest;
        byte[] digest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            digest = messageDigest.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
}
