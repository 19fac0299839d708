package com.soltavex.eready;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.user_info.LoginResponse;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.scooterble.DemoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helpers: wait for a condition while the main looper runs, make a backend call and wait for
 * its listener, log in as LoginFragment does, and let bindService reach a real DemoService as the
 * system would.
 */
public final class TestSupport {

    private TestSupport() {}

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records what the listener heard. */
    public static final class Reply<T> implements NetworkManager.NetworkManagerListener<T> {
        public T value;
        public String error;
        public boolean network, onMain, done;

        @Override
        public void onSucceed(T object) {
            value = object;
            finish();
        }

        @Override
        public void onFail(String errorMsg, boolean isNetworkError) {
            error = errorMsg;
            network = isNetworkError;
            finish();
        }

        private void finish() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    /** Makes the request with a Reply as its listener and waits until the listener has heard. */
    public static <T> Reply<T> call(Consumer<Reply<T>> request) {
        Reply<T> r = new Reply<>();
        request.accept(r);
        await(() -> r.done);
        return r;
    }

    /**
     * Logs in through ereadyApi.userPost and stores the login with the scooter at scooterIdx (-1:
     * none) as LoginFragment does; returns the login token.
     */
    public static String login(Activity activity, String account, String password, int scooterIdx) {
        Reply<LoginResponse> reply = call(l -> ereadyApi.getInstance().userPost(activity, account, password, l));
        if (reply.value == null) {
            throw new AssertionError(reply.error);
        }
        UserInfoManager.getInstance().saveUserLoginInfo(activity, reply.value.getData(), password, scooterIdx);
        return reply.value.getData().getLoginToken();
    }

    /** Creates DemoService and hands its binder to whoever binds it. */
    public static DemoService registerDemoService() {
        Application app = RuntimeEnvironment.getApplication();
        DemoService service = Robolectric.setupService(DemoService.class);
        Intent intent = new Intent(app, DemoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DemoService.class), service.onBind(intent));
        return service;
    }
}
