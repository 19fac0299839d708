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

/**
 * Test helpers: wait for a condition while the main looper runs, and let bindService reach a real
 * DemoService as the system would.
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

    /**
     * Logs in through ereadyApi.userPost and stores the login with the scooter at scooterIdx (-1:
     * none) as LoginFragment does; returns the login token.
     */
    public static String login(Activity activity, String account, String password, int scooterIdx) {
        LoginResponse[] reply = new LoginResponse[1];
        ereadyApi.getInstance().userPost(activity, account, password, new NetworkManager.NetworkManagerListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse r) {
                reply[0] = r;
            }

            @Override
            public void onFail(String errorMsg, boolean isNetworkError) {
                throw new AssertionError(errorMsg);
            }
        });
        await(() -> reply[0] != null);
        UserInfoManager.getInstance().saveUserLoginInfo(activity, reply[0].getData(), password, scooterIdx);
        return reply[0].getData().getLoginToken();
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
