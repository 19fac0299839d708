/*
 * Sends Retrofit calls asynchronously and turns each outcome into exactly one onSucceed or onFail
 * on the caller's listener. All entry points share enqueue: one passes the raw body through, and
 * the two envelope variants use the result string to decide success and convert data with Gson
 * into the caller's class. An optional progress dialog is shown before the call and dismissed on
 * either outcome. The Retrofit instance is rebuilt whenever the server property changes, and there
 * are helpers to sign a timestamp and to read the device id.
 */
package com.soltavex.eready.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.soltavex.eready.module.CommonArrayResponse;
import com.soltavex.eready.module.CommonResponse;
import com.soltavex.eready.tool.DialogTools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the backend requests. Settings: eready.server (base URL) and eready.mac.key (mac key).
 * Listeners run on the main thread.
 */
public class NetworkManager {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static NetworkManager sNetworkManager;
    /**
     * Cached together with the URL it was built for, and rebuilt when the eready.server property
     * no longer matches.
     */
    private Retrofit mRetrofit;
    private String mBaseUrl;
    /**
     * Shared by the Retrofit converter and deliver, so bodies and envelope data are parsed the
     * same way.
     */
    private Gson mGson = new Gson();

    public interface NetworkManagerListener<T> {
        void onSucceed(T object);

        /**
         * isNetworkError is true for transport failures and for non-2xx or empty replies, and
         * false when the backend answered with a result other than "true".
         */
        void onFail(String errorMsg, boolean isNetworkError);
    }

    /**
     * Step applied to a successful body to turn it into listener calls.
     */
    private interface ResponseHandler<R> {
        void handle(R body);
    }

    public static NetworkManager getInstance() {
        if (sNetworkManager == null) {
            sNetworkManager = new NetworkManager();
        }
        return sNetworkManager;
    }

    public Retrofit getRetrofit() {
        // Read on every call, so changing the property switches later requests to the new server;
        // Retrofit rejects a base URL that does not end in '/'.
        String url = System.getProperty("eready.server", "http://127.0.0.1:8089/");
        if (mRetrofit == null || !url.equals(mBaseUrl)) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(mGson))
                    .build();
            mBaseUrl = url;
        }
        return mRetrofit;
    }

    /**
     * Lowercase hex HMAC-SHA256 of the timestamp's decimal text.
     */
    public String getMacStr(long timestamp) {
        // Falls back to a built-in key when the property is unset.
        String key = System.getProperty("eready.mac.key", "eready-dev-mac-key");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            // Example: timestamp 12345 is signed as the five UTF-8 bytes of "12345", and the
            // 32-byte result becomes 64 hex characters.
            for (byte b : mac.doFinal(String.valueOf(timestamp).getBytes(StandardCharsets.UTF_8))) {
                // %02x pads a byte such as 0x0a to "0a" and prints negative bytes as their
                // unsigned value, so each byte gives exactly two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public String getDeviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and "unknown" keeps the value sent with requests non-null.
        return id == null ? "unknown" : id;
    }

    public <T> void addPostRequest(Activity activity, Call<T> call, Class<T> cls, NetworkManagerListener<T> listener) {
        // Shorthand that shows the progress dialog.
        addPostRequest(activity, true, call, cls, listener);
    }

    /**
     * Hands the parsed body to onSucceed whatever its result.
     */
    public <T> void addPostRequest(Activity activity, boolean showProgress, Call<T> call, Class<T> cls, final NetworkManagerListener<T> listener) {
        enqueue(activity, showProgress, call, listener, new ResponseHandler<T>() {
            @Override
            public void handle(T body) {
                listener.onSucceed(body);
            }
        });
    }

    public <T> void addPostRequestToCommonObj(Activity activity, Call<CommonResponse> call, final Class<T> cls, final NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, listener, new ResponseHandler<CommonResponse>() {
            @Override
            public void handle(CommonResponse body) {
                // Success or failure depends on the envelope's result; see deliver.
                deliver(body.getResult(), body.getErrorMessage(), body.getData(), cls, listener);
            }
        });
    }

    public <T> void addPostRequestToCommonArrayObj(Activity activity, Call<CommonArrayResponse> call, Class<T> cls, NetworkManagerListener<T> listener) {
        // Shorthand that shows the progress dialog.
        addPostRequestToCommonArrayObj(activity, true, call, cls, listener);
    }

    public <T> void addPostRequestToCommonArrayObj(Activity activity, boolean showProgress, Call<CommonArrayResponse> call, final Class<T> cls, final NetworkManagerListener<T> listener) {
        enqueue(activity, showProgress, call, listener, new ResponseHandler<CommonArrayResponse>() {
            @Override
            public void handle(CommonArrayResponse body) {
                deliver(body.getResult(), body.getErrorMessage(), body.getData(), cls, listener);
            }
        });
    }

    private <T> void deliver(String result, String errorMessage, JsonElement data, Class<T> cls, NetworkManagerListener<T> listener) {
        // Only the exact string "true" succeeds; null, "false" or any other value goes to onFail
        // with the backend message. A missing data field reaches onSucceed as null.
        if ("true".equals(result)) {
            listener.onSucceed(mGson.fromJson(data, cls));
        } else {
            listener.onFail(errorMessage, false);
        }
    }

    /**
     * Queues the call on OkHttp's threads; the outcome is handled on the main thread.
     */
    private <R> void enqueue(final Activity activity, final boolean showProgress, Call<R> call,
                             final NetworkManagerListener<?> listener, final ResponseHandler<R> handler) {
        // Shown before enqueue, so it is visible even when the reply comes back at once.
        if (showProgress) {
            DialogTools.getInstance().showProgress(activity);
        }
        call.enqueue(new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, final Response<R> response) {
                // Posting through the main Looper keeps the dialog and listener work on the UI
                // thread, whatever thread Retrofit calls back on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the listener runs, so the dialog is gone when the
                        // success or error handling starts.
                        if (showProgress) {
                            DialogTools.getInstance().dismissProgress(activity);
                        }
                        // Any non-2xx reply, or a 2xx with no body, goes to onFail with the code
                        // and reason, for example "404 Not Found".
                        if (response.isSuccessful() && response.body() != null) {
                            handler.handle(response.body());
                        } else {
                            listener.onFail(response.code() + " " + response.message(), true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<R> call, final Throwable t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (showProgress) {
                            DialogTools.getInstance().dismissProgress(activity);
                        }
                        // String.valueOf turns a null message into the text "null" rather than
                        // passing null.
                        listener.onFail(String.valueOf(t.getMessage()), true);
                    }
                });
            }
        });
    }

    private void post(Runnable runnable) {
        // Each call makes a new Handler bound to the main thread's queue.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
