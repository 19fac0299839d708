/*
 * Checks the common path that ereadyApi calls take through NetworkManager, each test against its
 * own BackendServer. One test shows a reply with result "false" reaching onFail on the main thread
 * without the network flag, another that object and array data are both converted into model
 * types. A third sends requests with a wrong MAC key taken from a system property and then
 * restores it, and the last stops the server to show a transport failure raising the network flag
 * and closing the progress dialog that the call opened.
 */
package com.soltavex.eready.network;

import static com.soltavex.eready.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.TestSupport;
import com.soltavex.eready.TestSupport.Reply;
import com.soltavex.eready.module.go_station.GoStationData;
import com.soltavex.eready.module.scooter_info.StaticInfoData;
import com.soltavex.eready.module.sound.SoundData;
import com.soltavex.eready.module.user_info.RegisterData;
import com.soltavex.eready.module.user_info.VersionResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private final ereadyApi api = ereadyApi.getInstance();
    private BackendServer server;
    private Activity a;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resultFalseGoesToOnFailOnTheMainThread() {
        // The token is unknown to the server, so the reply is a refusal, not a transport error;
        // r.onMain is recorded inside the listener, proving delivery on the main looper.
        Reply<RegisterData> r = call(l -> api.scooterRegister(a, "no-such-token", "102", l));
        assertNull(r.value);
        assertEquals("Invalid login token", r.error);
        assertFalse(r.network);
        assertTrue(r.onMain);
    }

    @Test
    public void objectAndArrayDataAreConverted() {
        // VersionResponse holds one nested object per platform, read here field by field.
        VersionResponse version = call((Reply<VersionResponse> l) -> api.getVersion(a, l)).value;
        assertEquals(12, version.getAndroid().getApp_version());
        assertEquals("1.2.0", version.getIos().getApp_name());
        // Sound effects arrive as a JSON array and become a SoundData array in server order.
        SoundData[] sounds = call((Reply<SoundData[]> l) -> api.getSoundEffect(a, l)).value;
        assertEquals("Sport", sounds[1].getSe_title());
        assertEquals("0", sounds[2].getSe_enabled());
    }

    @Test
    public void requestWithWrongMacKeyIsRefused() {
        // The current key is saved so that the finally block can put it back even when an
        // assertion fails.
        String key = System.getProperty("eready.mac.key");
        System.setProperty("eready.mac.key", "not-the-shared-key");
        try {
            // A getter returning one object and one returning an array are both refused, so both
            // conversion paths send a refused MAC to onFail with the network flag false.
            Reply<StaticInfoData> object = call(l -> api.getStaticInfo(a, l));
            assertEquals("Invalid mac", object.error);
            assertFalse(object.network);
            Reply<GoStationData[]> array = call(l -> api.getGoStation(a, l));
            assertEquals("Invalid mac", array.error);
            assertFalse(array.network);
        } finally {
            // System.setProperty throws on a null value, so a key that was absent is cleared
            // instead.
            if (key == null) {
                System.clearProperty("eready.mac.key");
            } else {
                System.setProperty("eready.mac.key", key);
            }
        }
        // With the key restored the same request succeeds, so a wrong key still in use would fail
        // here.
        assertEquals("80", call((Reply<StaticInfoData> l) -> api.getStaticInfo(a, l)).value.getC_mount_percent());
    }

    @Test
    public void transportFailureGivesNetworkErrorAndHidesProgress() {
        // Stopping the server first makes the request fail at the transport level.
        server.stop();
        Reply<GoStationData[]> r = new Reply<>();
        api.getGoStation(a, r);
        // The dialog is read right after the call, before await idles the looper, so it must be
        // shown synchronously when the request starts.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.await(() -> r.done);
        assertTrue(r.network);
        assertNotNull(r.error);
        assertNull(r.value);
        // By the time the failure reaches the listener, the same dialog has been closed.
        assertFalse(progress.isShowing());
    }
}
