package com.soltavex.eready;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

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
