/*
 * Drives every DemoService job end to end: setUp logs in, stores the scooter id in preferences,
 * creates the ScooterStandIn, registers DemoService for binding and gives it the key the server
 * issued for that scooter, then starts MainActivity, which binds the service, and waits until BLE
 * has started. Only after that is the proxy recorder set as callback, so startup callbacks are not
 * recorded and each test begins with an empty events list. Each test calls a service job and then
 * uses expect to take the first recorded callback line with a given prefix, so callbacks can be
 * matched out of order while lines of one prefix are consumed in the order they came. Tests that
 * touch the scooter call connect first, and the key tests compare keys held by the scooter, the
 * server and Config.
 */
package com.soltavex.eready.scooterble;

import static com.soltavex.eready.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.TestSupport;
import com.soltavex.eready.module.user_info.LogoutData;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.tool.PreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import galmetia.com.scooterblethd.ScooterStandIn;
import galmetia.com.scooterblethd.SetSettingsParameter;
import galmetia.com.scooterblethd.SetSettingsResult;
import standin.BackendServer;

/** Each DemoService job, with the service bound by MainActivity, against the scooter and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScooterStandIn.Gatt.class)
public class DemoServiceJobsTest {
    /**
     * Address of the account's first scooter, the one picked with index 0 at login.
     */
    static final String MAC = "C0:FF:EE:00:01:01";
    /**
     * Scooter id shared by the stored config, the ScooterStandIn and the server's key lookup, so
     * all three agree on which key belongs to the scooter.
     */
    static final String ID = "6f1c2a3e-8b4d-4e2f-9a1b-3c5d7e9f0a11";
    /**
     * An id other than ID, stored to make the key server hand out a key for a different scooter.
     */
    static final String OTHER_ID = "0b7d4c2e-5a6f-4d3b-8e1c-9f2a4b6c8d22";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks may come from threads other than the test thread; iterating
     * still needs the list's own lock, which expect takes.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    BackendServer server;
    String token;
    MainActivity main;
    DemoService service;
    ScooterStandIn scooter;

    /** Records each callback as one line: method name and arguments. */
    final IMainActCallBack recorder = (IMainActCallBack) Proxy.newProxyInstance(IMainActCallBack.class.getClassLoader(),
            new Class<?>[]{IMainActCallBack.class}, (proxy, m, args) -> {
                // equals, hashCode and toString go to the events list, so calling them on the
                // proxy does not record a line or fail.
                if (m.getDeclaringClass() == Object.class) {
                    return m.invoke(events, args);
                }
                // Each line is the method name followed by each argument after a space: a
                // SetSettingsResult as index/count, an Intent as action and state extra (-1 when
                // absent), arrays expanded, anything else through String.valueOf so null prints
                // "null"; for example code 2128, result 0 and a result with index 0 of 2 give
                // "onSetSettingsRes 2128 0 0/2".
                StringBuilder s = new StringBuilder(m.getName());
                for (Object a : args == null ? new Object[0] : args) {
                    s.append(' ').append(a instanceof SetSettingsResult ? ((SetSettingsResult) a).index + "/" + ((SetSettingsResult) a).count
                            : a instanceof Intent ? ((Intent) a).getAction() + " " + ((Intent) a).getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                            : a instanceof long[] ? Arrays.toString((long[]) a)
                            : a instanceof Object[] ? Arrays.deepToString((Object[]) a) : String.valueOf(a));
                }
                events.add(s.toString());
                // Boolean callbacks answer true and all others null, so the interface's methods
                // must return void, boolean or a reference type, since null cannot unbox to
                // another primitive.
                return m.getReturnType() == boolean.class ? true : null;
            });

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        // The service needs both permissions and an enabled adapter before MainActivity binds it,
        // or BLE would not start.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // rider01 logs in and picks scooter 101, whose key the scooter stand-in holds.
        token = TestSupport.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "rider01", "pass1234", 0);
        // Stored before MainActivity starts, so the scooter id is in preferences when the service
        // is started.
        storeScooterId(ID);
        scooter = new ScooterStandIn(MAC, ID);
        // Registered before MainActivity is built, so its bindService reaches this exact instance
        // and the test drives the same service the activity uses.
        service = TestSupport.registerDemoService();
        // The app holds the key the key server handed out for this scooter.
        Config.Inst().setKeyDevice(BackendServer.scooterKey(ID));
        // The service gets the same key Config holds, matching the one ScooterStandIn checks
        // during the challenge.
        service.setKeyDevice(Config.Inst().mKeyDevice);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Jobs sent before BLE has started would have nothing to run on, so setUp waits here.
        await(service::isBleStart);
        service.setCallBk(recorder);
    }

    @After
    public void tearDown() {
        // The scooter is closed first, then the service destroyed, then the server stopped, each
        // after the parts that use it.
        scooter.close();
        service.onDestroy();
        server.stop();
    }

    /**
     * Overwrites the stored config with the given id and the fixed MAC; the changeKey test calls
     * it after connecting so only the later key request sees the other id.
     */
    void storeScooterId(String id) {
        ConfigJson c = new ConfigJson();
        c.ScooterId = id;
        c.ScooterMac = MAC;
        PreferencesTools.getInstance().saveProperty(app, "key_preferences_config", c);
    }

    /** Waits for and takes the first recorded callback starting with the prefix. */
    String expect(String prefix) {
        // A one-element array because the lambda cannot assign a local; the match is removed so
        // the next expect with the same prefix finds the next line, and other lines stay for
        // later.
        String[] hit = new String[1];
        await(() -> {
            synchronized (events) {
                for (Iterator<String> it = events.iterator(); it.hasNext(); ) {
                    String e = it.next();
                    if (e.startsWith(prefix)) {
                        it.remove();
                        hit[0] = e;
                        return true;
                    }
                }
            }
            return false;
        });
        return hit[0];
    }

    void connect() {
        // connect is retried until the scooter accepts, then authentication runs through the
        // scooter's challenge before the service reports the scooter connected.
        await(scooter::connect);
        assertEquals("onConnect", expect("onConnect"));
        scooter.challenge();
        await(() -> scooter.authenticated);
        assertTrue(service.isScooterConnected());
    }

    void bluetooth(int state) {
        // The adapter is enabled only for STATE_ON; the broadcast carries the state, and the
        // service must forward it as an onReceive line with that action and number.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        assertEquals("onReceive " + BluetoothAdapter.ACTION_STATE_CHANGED + " " + state, expect("onReceive "));
    }

    @Test
    public void pairConnectBluetoothOffAndOnUnpair() {
        // a second service that no client has bound follows the same broadcasts
        DemoService unbound = Robolectric.setupService(DemoService.class);
        // Pairing outside pairing mode reports 1 and leaves the scooter unpaired; after
        // pairingMode the same call reports 0 and isPair turns true.
        assertFalse(service.isPair(MAC));
        service.doPair();
        assertEquals("onPairRes 1", expect("onPairRes "));
        scooter.pairingMode();
        service.doPair();
        assertEquals("onPairRes 0", expect("onPairRes "));
        assertTrue(service.isPair(MAC));
        connect();

        // Turning Bluetooth off must drop the link and stop BLE; turning it on restarts BLE, after
        // which a full connect works again.
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        expect("onDisConnect");
        await(() -> !service.isBleStart());
        assertFalse(service.isScooterConnected());
        bluetooth(BluetoothAdapter.STATE_ON);
        await(service::isBleStart);
        connect();

        service.unPair(MAC);
        assertFalse(service.isPair(MAC));
        // tearDown destroys only the bound service, so the extra one is destroyed here.
        unbound.onDestroy();
    }

    /**
     * Asks for status and takes the 1005 line, whose bracket holds the value the lock checks below
     * compare.
     */
    String status() {
        service.getScooterStatus();
        return expect("onScooterDataRes 1005 ");
    }

    @Test
    public void lockUnlockHandlebarTrunkFindResetProximity() {
        connect();
        // Values seen in order: 0 at start, 1 after unlock, 2 after handlebar lock, 0 after unlock
        // then lock, and 12 after opening the trunk and finding the scooter.
        assertEquals("onScooterDataRes 1005 1 [0]", status());
        service.unlock();
        assertEquals("onScooterDataRes 1005 1 [1]", status());
        service.lockWithHandlebarLock();
        assertEquals("onScooterDataRes 1005 1 [2]", status());
        service.unlock();
        service.lock();
        assertEquals("onScooterDataRes 1005 1 [0]", status());
        service.opentrunk();
        service.findMyScooter();
        assertEquals("onScooterDataRes 1005 1 [12]", status());
        service.resetProximity();
        service.getProximityStatus();
        // After resetProximity the proximity status reads 0, while another test reads 1 without a
        // reset.
        assertEquals("onScooterDataRes 1016 1 [0]", expect("onScooterDataRes 1016 "));
    }

    @Test
    public void batteryMileageStatusTpmsProximityErrors() {
        connect();
        // Both battery replies share these prefixes; the detail reply adds Capacity to each entry,
        // 57 and 84.
        String b1 = "{\"Id\":\"b1000000-0000-4000-8000-000000000001\",\"Level\":3";
        String b2 = "{\"Id\":\"b1000000-0000-4000-8000-000000000002\",\"Level\":5";
        service.getBatCap();
        assertEquals("onScooterDataRes 1000 1 [" + b1 + "}, " + b2 + "}]", expect("onScooterDataRes 1000 "));
        service.getBatDetailCap();
        assertEquals("onScooterDataRes 1100 1 [" + b1 + ",\"Capacity\":57}, " + b2 + ",\"Capacity\":84}]", expect("onScooterDataRes 1100 "));
        service.getTotalMileage();
        assertEquals("onScooterDataRes 1002 1 [1520]", expect("onScooterDataRes 1002 "));
        assertEquals("onScooterDataRes 1005 1 [0]", status());
        service.getTpmsData();
        String tpms = expect("onScooterDataRes 1006 ");
        // Only the start is compared, up to the error time, and the count checks there is exactly
        // one error entry: splitting text with one "ErrCode" in its middle gives two parts, so 2 -
        // 1 = 1.
        assertTrue(tpms, tpms.startsWith("onScooterDataRes 1006 1 [33,34, {\"ErrType\":80,\"ErrCode\":101,\"ErrTime\":"));
        assertEquals(tpms, 1, tpms.split("ErrCode").length - 1);
        service.getProximityStatus();
        assertEquals("onScooterDataRes 1016 1 [1]", expect("onScooterDataRes 1016 "));
        service.getErrors();
        // getErrors returns both error entries in order, oldest first.
        assertEquals("onScooterDataRes 161 1 [{\"ErrType\":5,\"ErrCode\":200,\"ErrTime\":\"2025-06-20T12:00:00.000Z\"}, "
                + "{\"ErrType\":80,\"ErrCode\":101,\"ErrTime\":\"2025-06-20T13:00:00.000Z\"}]", expect("onScooterDataRes 161 "));
    }

    /**
     * Each set must answer result 0; a non-null get must then answer 1 with the expected array,
     * for example setAutoLockTimer(30) giving "onSetSettingsRes 2017 0" then "onGetSettingsRes
     * 2017 1 [0, 30]". A null get skips the read-back.
     */
    void setting(int id, Runnable set, Runnable get, String got) {
        set.run();
        assertEquals("onSetSettingsRes " + id + " 0", expect("onSetSettingsRes " + id + " "));
        if (get != null) {
            get.run();
            assertEquals("onGetSettingsRes " + id + " 1 " + got, expect("onGetSettingsRes " + id + " "));
        }
    }

    @Test
    public void eachSettingSetThenGet() {
        connect();
        DemoService s = service;
        setting(2017, () -> s.setAutoLockTimer(30), s::getAutoLockTimer, "[0, 30]");
        setting(2012, () -> s.setReginLevel(2), s::getReginLevel, "[0, 2]");
        // Writing 25 reads back 1, so the check is on what the scooter reports, not the number
        // written.
        setting(2010, () -> s.setLowSpeedAlert(25), s::getLowSpeedAlert, "[0, 1]");
        setting(2006, () -> s.setColor(120, 240), s::getSettingColor, "[0, 120, 240]");
        setting(2007, () -> s.setColorMode(3), s::getColorMode, "[0, 3]");
        setting(2000, () -> s.setLightDelay(5), s::getLightDelay, "[0, 5]");
        setting(2028, () -> s.setSafetyEnhanceMode(1), s::getSafetyEnhanceMode, "[0, 1]");
        setting(2130, () -> s.setHappyBirthday(new long[]{6, 30, 200}), s::getHappyBirthday, "[0, 6, 30, 200]");
        setting(2027, () -> s.setTimebaseSilentMode(new long[]{1, 22, 30, 7, 0}), s::getTimebaseSilentMode, "[0, 1, 22, 30, 7, 0]");
        setting(2002, () -> s.setOverSpeed(45), s::getOverSpeed, "[0, 45]");
        setting(2008, () -> s.setBreathingLight(3), s::getBreathingLight, "[0, 3]");
        setting(2135, () -> s.setTurnSignalAutoOff(2), s::getTurnSignalAutoOff, "[0, 2]");
        setting(2134, () -> s.setHandleLock(1), s::getHandleLock, "[0, 1]");
        setting(2039, () -> s.setMotoQuickStart(1), s::getMotoQuickStart, "[0, 1]");
        setting(2034, () -> s.setWalkingMode(1), s::getWalkingMode, "[0, 1]");
        setting(2049, () -> s.setEscortMode(1), s::getEscortMode, "[0, 1]");
        setting(2021, () -> s.setTPMSThreshold(33, 40), s::getTPMSThreshold, "[0, 33, 40]");
        setting(2025, () -> s.setProximity(2), s::getProximity, "[0, 2]");
        setting(2020, () -> s.setAutoUnLockByTrunk(1), s::getAutoUnLockByTrunk, "[0, 1]");
        // These two settings are only written; the bypass message is checked on the scooter
        // itself.
        setting(2133, () -> s.setSmartWetMode(1), null, null);
        setting(2031, () -> s.setByPassMessage("CALL-ME!".getBytes()), null, null);
        assertEquals("CALL-ME!", new String(scooter.byPass));
    }

    @Test
    public void settingWriteRefusedWhileUnlocked() {
        connect();
        service.unlock();
        service.setReginLevel(3);
        // While unlocked the write answers 1, and the read-back still shows 0, so nothing was
        // stored.
        assertEquals("onSetSettingsRes 2012 1", expect("onSetSettingsRes 2012 "));
        service.getReginLevel();
        assertEquals("onGetSettingsRes 2012 1 [0, 0]", expect("onGetSettingsRes 2012 "));
    }

    @Test
    public void changeKeyThroughKeyServerThenNextChallenge() {
        connect();
        byte[] old = scooter.key;
        // changeKey first sends 181, then 182 with the key fetched from the server; 182 answering
        // 0 means the new key is in place.
        service.changeKey();
        expect("onScooterDataRes 181 1 ");
        assertEquals("onScooterCommandRes 182 0", expect("onScooterCommandRes 182 "));
        byte[] issued = BackendServer.scooterKey(ID);
        // The server now issues a different key, held by both the scooter and Config, and the
        // scooter authenticates again with it.
        assertFalse(Arrays.equals(old, issued));
        assertArrayEquals(issued, scooter.key);
        assertArrayEquals(issued, Config.Inst().mKeyDevice);
        await(() -> scooter.authenticated);
    }

    @Test
    public void changeKeyRefusedWhenKeyServerKeyIsForAnotherScooter() {
        connect();
        byte[] old = scooter.key;
        byte[] held = Config.Inst().mKeyDevice;
        // Changing the stored id after connecting makes the key request ask for the other scooter,
        // so 182 answers 1 and no key changes on scooter, server or Config.
        storeScooterId(OTHER_ID);
        service.changeKey();
        expect("onScooterDataRes 181 1 ");
        assertEquals("onScooterCommandRes 182 1", expect("onScooterCommandRes 182 "));
        assertArrayEquals(old, scooter.key);
        assertArrayEquals(old, BackendServer.scooterKey(ID));
        assertArrayEquals(held, Config.Inst().mKeyDevice);
    }

    @Test
    public void changeKeyRefusedWhenTheLoginSessionHasEnded() {
        connect();
        byte[] old = scooter.key;
        // Logging out ends the token the key server request needs, so changeKey must stop after
        // 181.
        assertEquals("success", TestSupport.call((TestSupport.Reply<LogoutData> l) -> ereadyApi.getInstance().userLogoutPost(main, token, l)).value.getLogout());
        service.changeKey();
        expect("onScooterDataRes 181 1 ");
        // The scooter answers in order, so a 182 sent after 181 would be answered before this status.
        status();
        // The status reply has been taken, so any 182 reply would already be in the list here.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("onScooterCommandRes 182")));
        assertArrayEquals(old, scooter.key);
        assertArrayEquals(old, BackendServer.scooterKey(ID));
    }

    @Test
    public void chargerStatusInfoAndTokenRenewal() {
        connect();
        // The token from Config is used for both renewals.
        String token = Config.Inst().AuthorizationToken();
        service.doRenewChargerToken(token);
        // The first renewal answers code 100 with a null payload.
        assertEquals("onChargerCommandRes 3005 100 null", expect("onChargerCommandRes 3005 "));

        // Plugging the charger gives onChargerNotify 1, and the scooter must see the notification
        // acknowledged before the status query.
        scooter.plugCharger(true);
        assertEquals("onChargerNotify 1", expect("onChargerNotify "));
        TestSupport.await(() -> scooter.chargerNotifyAcked);
        service.getChargerStatus();
        assertEquals("onChargerCommandRes 3004 1 [{\"ChargerDetect\":1,\"ChargerTrunkState\":0}]", expect("onChargerCommandRes 3004 "));
        service.getChargingInfo();
        assertEquals("onChargerCommandRes 3003 1 [{\"ScooterBatteryLevel\":4,\"LowCapacity\":0,\"ChargingStatus\":1,\"ErrorCount\":2,"
                + "\"LastErrType\":80,\"LastErrCode\":101,\"ErrTime\":\"2025-06-20T13:00:00.000Z\"}]", expect("onChargerCommandRes 3003 "));

        // The old token is kept to show the second renewal, answering 103, replaced it on the
        // scooter.
        byte[] old = scooter.chargerToken;
        service.doRenewChargerToken(token);
        assertEquals("onChargerCommandRes 3005 103 null", expect("onChargerCommandRes 3005 "));
        assertFalse(Arrays.equals(old, scooter.chargerToken));
        // The session ends once the server has the acknowledgement.
        await(() -> !service.mBLEThd.isRequestRenewTocken());
    }

    /**
     * A pattern with size zero bytes of data and a 32-byte zero signature; only the id and sizes
     * matter here.
     */
    SetSettingsParameter pattern(UUID id, int size) {
        SetSettingsParameter p = new SetSettingsParameter();
        p.id = id;
        p.data = new byte[size];
        p.signature = new byte[32];
        return p;
    }

    @Test
    public void soundPatternUploadReportsProgress() {
        connect();
        UUID a = UUID.fromString("3d6f0a52-1c4e-4b7a-9e2d-5f8a1b3c0101");
        UUID b = UUID.fromString("3d6f0a52-1c4e-4b7a-9e2d-5f8a1b3c0102");
        // setSoundPattern returns true at once, then reports progress: result 0 at 0/2 and result
        // 2 at 1/2, and the scooter keeps the ids in upload order.
        assertTrue(service.setSoundPattern(new SetSettingsParameter[]{pattern(a, 400), pattern(b, 40)}));
        assertEquals("onSetSettingsRes 2128 0 0/2", expect("onSetSettingsRes 2128 "));
        assertEquals("onSetSettingsRes 2128 2 1/2", expect("onSetSettingsRes 2128 "));
        assertEquals(Arrays.asList(a, b), scooter.patterns);
    }

    @Test
    public void dlcListFromKeyServer() {
        // No scooter connection is needed; the list comes from the key server named by Config.
        String oem = Config.Inst().OemSever();
        GetScooterDlcListOutData dlc = WebApi.Inst().getDlcList(oem, null, UUID.fromString(ID));
        assertEquals(UUID.fromString("3d6f0a52-1c4e-4b7a-9e2d-5f8a1b3c0101"), dlc.Files[0].Id);
        assertEquals("SoundPack-Classic", dlc.Files[0].Name);
        assertEquals("Off.raw", dlc.Files[0].findFileItem("Off").Name);
        assertEquals(32, dlc.Files[0].findFileItem("On").Signature.length);
        // An id the server does not know gives null, not an empty list.
        assertNull(WebApi.Inst().getDlcList(oem, null, UUID.randomUUID()));
    }
}
