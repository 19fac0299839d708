/*
 * Checks each backend call that ereadyApi makes against a BackendServer started fresh for every
 * test and stopped after it, using a LoginActivity as the Activity argument of each call. Every
 * call goes through TestSupport.call, which hands in a Reply and idles the main looper until the
 * listener has fired, so assertions read the reply synchronously. Some calls report a refused
 * request inside the value, as userPost does with result "false", while others deliver it to
 * onFail. Several tests chain calls, so a token or id from one reply feeds the next request.
 */
package com.soltavex.eready.network;

import static com.soltavex.eready.TestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.TestSupport.Reply;
import com.soltavex.eready.module.CommonResponse;
import com.soltavex.eready.module.go_station.CycleStatisticData;
import com.soltavex.eready.module.go_station.GoStationData;
import com.soltavex.eready.module.go_station.RidingHistoryData;
import com.soltavex.eready.module.go_station.ScooterStatusData;
import com.soltavex.eready.module.go_station.VmStatusData;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.module.point.PointData;
import com.soltavex.eready.module.user_info.CheckUserLoginData;
import com.soltavex.eready.module.user_info.DeviceLogoutData;
import com.soltavex.eready.module.user_info.LoginResponse;
import com.soltavex.eready.module.user_info.LogoutData;
import com.soltavex.eready.module.user_info.RegisterData;
import com.soltavex.eready.module.user_info.ScootersData;
import com.soltavex.eready.module.user_info.UnregisterData;
import com.soltavex.eready.module.user_info.UserModifyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EreadyApiTest {
    /**
     * Singleton shared by all tests; each call supplies the activity a as context.
     */
    private final ereadyApi api = ereadyApi.getInstance();
    private BackendServer server;
    private Activity a;

    /**
     * Turns the reply array into an ordered list, so a comparison with Arrays.asList checks both
     * the ids and their order, for example the scooters array giving ["101", "102"].
     */
    static <T> List<String> ids(T[] items, Function<T, String> id) {
        return Arrays.stream(items).map(id).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        // A new server for each test, stopped in tearDown, so no test runs against a server
        // another test has used.
        server = BackendServer.start(0);
        // setup() drives the activity through create, start and resume before any call uses it.
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the token without checking getResult, so it is meant only for accounts and passwords
     * that log in.
     */
    private String login(String account, String password) {
        Reply<LoginResponse> r = call(l -> api.userPost(a, account, password, l));
        return r.value.getData().getLoginToken();
    }

    @Test
    public void loginRightWrongAndInUseElsewhereThenForceLogout() {
        // A good login yields a non-empty token and the account's scooters in server order, and
        // the first scooter carries its MAC address.
        Reply<LoginResponse> ok = call(l -> api.userPost(a, "rider01", "pass1234", l));
        assertEquals("true", ok.value.getResult());
        assertFalse(ok.value.getData().getLoginToken().isEmpty());
        assertEquals(Arrays.asList("101", "102"), ids(ok.value.getData().getScooters(), ScootersData::getS_id));
        assertEquals("C0:FF:EE:00:01:01", ok.value.getData().getScooters()[0].getS_mac());

        // A wrong password still comes back through onSucceed, with result "false" and the message
        // in the value, not in error.
        Reply<LoginResponse> wrong = call(l -> api.userPost(a, "rider01", "wrong", l));
        assertEquals("false", wrong.value.getResult());
        assertEquals("Invalid Account or Password", wrong.value.getErrorMessage());

        // This account is already logged in elsewhere; the refused reply still carries data with
        // the u_id, which uidLogout uses to end that other session so the same login then
        // succeeds.
        Reply<LoginResponse> busy = call(l -> api.userPost(a, "rider02", "pass5678", l));
        assertEquals("Account is logging now!", busy.value.getErrorMessage());
        Reply<DeviceLogoutData> out = call(l -> api.uidLogout(a, busy.value.getData().getU_id(), l));
        assertEquals("logout", out.value.getMgs());
        // The lambda parameter type is written out because the chained .value gives call no target
        // type, so T could not be inferred.
        assertEquals("true", call((Reply<LoginResponse> l) -> api.userPost(a, "rider02", "pass5678", l)).value.getResult());
    }

    @Test
    public void checkLoginPushedMessagesAndLogout() {
        // checkLogin echoes both the token and the registration id it was sent.
        String token = login("rider01", "pass1234");
        Reply<CheckUserLoginData> check = call(l -> api.checkLogin(a, token, "reg-1", l));
        assertEquals(token, check.value.getLoginToken());
        assertEquals("reg-1", check.value.getReg_id());

        // Messages arrive in id order, so index 1 of the second fetch is message 502, the one just
        // marked READ.
        Reply<FirebaseInfo[]> pushed = call(l -> api.getFcmPushed(a, "1", "101", l));
        assertEquals(Arrays.asList("501", "502"), ids(pushed.value, FirebaseInfo::getId));
        assertEquals("true", call((Reply<CommonResponse> l) -> api.setFcmStatus(a, "502", "READ", l)).value.getResult());
        assertEquals("READ", call((Reply<FirebaseInfo[]> l) -> api.getFcmPushed(a, "1", "101", l)).value[1].getStatus());

        assertEquals("success", call((Reply<LogoutData> l) -> api.userLogoutPost(a, token, l)).value.getLogout());
        // Once logged out, the same token makes checkLogin fail through onFail, so the message is
        // read from error.
        assertEquals("Invalid login token", call((Reply<CheckUserLoginData> l) -> api.checkLogin(a, token, "reg-1", l)).error);
    }

    @Test
    public void registerAndUnregisterScooter() {
        String token = login("rider01", "pass1234");
        // Registration is confirmed by reading the scooter back with scooterPost, which now
        // reports it registered and with a driver set.
        assertEquals("success", call((Reply<RegisterData> l) -> api.scooterRegister(a, token, "102", l)).value.getRegister());
        ScootersData scooter = call((Reply<ScootersData> l) -> api.scooterPost(a, "102", l)).value;
        assertTrue(scooter.getRegistered());
        assertEquals("Wang Ming", scooter.getDriver());

        // Registering the same scooter twice goes to onFail: value stays null and the reason is in
        // error.
        Reply<RegisterData> again = call(l -> api.scooterRegister(a, token, "102", l));
        assertNull(again.value);
        assertEquals("Scooter is registered", again.error);

        // Unregistering clears the flag that scooterPost reports.
        assertEquals("success", call((Reply<UnregisterData> l) -> api.scooterUnregister(a, token, "102", l)).value.getUnregister());
        assertFalse(call((Reply<ScootersData> l) -> api.scooterPost(a, "102", l)).value.getRegistered());
    }

    @Test
    public void profileUpdateWithImageAndScooterRename() throws Exception {
        String token = login("rider01", "pass1234");
        File image = new File(a.getCacheDir(), "me.png");
        // The bytes include 0 and values above 0x7f; they are compared byte for byte after
        // download, so any change to the file content on upload or storage fails the test.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff};
        Files.write(image.toPath(), bytes);

        // Arguments after the token are new password, nickname, birthday and local image path; the
        // new password is checked by the login further down.
        Reply<UserModifyData> put = call(l -> api.userPut(a, token, "newpass9", "Ming2", "1990-2-3", image.getPath(), l));
        // The nickname is read from the public field, not a getter.
        assertEquals("Ming2", put.value.u_nickname);
        assertEquals("1990-2-3", put.value.getBirthday());
        // The reply's image URL is opened directly and must serve exactly the uploaded bytes.
        try (InputStream in = new URL(put.value.getU_image()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("true", call((Reply<LoginResponse> l) -> api.userPost(a, "rider01", "newpass9", l)).value.getResult());

        // scooterPut returns the updated scooter, whose custom name must be the one sent.
        assertEquals("Red Bee", call((Reply<ScootersData> l) -> api.scooterPut(a, "101", "Red Bee", l)).value.getS_custom_name());
    }

    @Test
    public void ridingHistoriesAndCyclesForARange() {
        // getScooterUser maps the scooter code to its id, which the two range queries below use.
        String id = call((Reply<ScooterStatusData> l) -> api.getScooterUser(a, "EPA-0101", l)).value.getS_scooter_id();
        assertEquals("101", id);

        // Only the three swaps inside the date range come back, in order; the station name is a
        // JSON text with one entry per language, so it is checked by substring.
        RidingHistoryData[] rides = call((Reply<RidingHistoryData[]> l) -> api.scooterRidingHistories(a, id, "2025/05/10", "2025/06/05", l)).value;
        assertEquals(Arrays.asList("SW0002", "SW0003", "SW0004"), ids(rides, RidingHistoryData::getSwap_id));
        assertTrue(rides[0].getVm_name().contains("\"zh-TW\":\"大安復興站\""));

        CycleStatisticData[] cycles = call((Reply<CycleStatisticData[]> l) -> api.scooterCycleStatistics(a, id, "2025-03", "2025-05", l)).value;
        // The cycle values are turned into text with String.valueOf, so they must print exactly as
        // these strings.
        assertEquals(Arrays.asList("22.6", "24.1", "23.7"), ids(cycles, c -> String.valueOf(c.getCycle_ah())));
    }

    @Test
    public void goStationsAndVmStatus() {
        // Four stations in id order, the first holding six batteries.
        GoStationData[] stations = call((Reply<GoStationData[]> l) -> api.getGoStation(a, l)).value;
        assertEquals(Arrays.asList("GS001", "GS002", "GS003", "GS004"), ids(stations, GoStationData::getG_station_id));
        assertEquals(6, stations[0].getBattery_count());

        // getVmStatues is called by the name it has; the status of one machine comes back as a
        // single object.
        VmStatusData vm = call((Reply<VmStatusData> l) -> api.getVmStatues(a, "VM005", l)).value;
        assertEquals(0, vm.getOperation_status());
        assertEquals(2, vm.getQualified_battery_single_count());
    }

    @Test
    public void pointsFollowTypeKeywordAndRange() {
        String token = login("rider01", "pass1234");
        // From the user's position within 1 km: the charging point and the view, not the distributor
        // (about 1.1 km); the call point has no position and stays.
        PointData near = call((Reply<PointData> l) -> api.getPoints(a, "", "", "", "25.0330", "121.5654", "1", token, l)).value;
        // With no type filter every category is present, so a category with nothing in range is an
        // empty array, not null.
        assertEquals(0, near.getDistributor().length);
        assertEquals(1, near.getCharging().length);
        assertEquals(1, near.getView().length);
        assertEquals(1, near.getCall().length);

        // Filtering on one type leaves the other categories null, and the keyword keeps only
        // matching entries.
        PointData trail = call((Reply<PointData> l) -> api.getPoints(a, "view", "", "步道", "", "", "", token, l)).value;
        assertEquals(1, trail.getView().length);
        assertNull(trail.getCharging());
        assertNull(trail.getDistributor());
        // A type filter whose keyword matches nothing gives an empty array for that type.
        assertEquals(0, call((Reply<PointData> l) -> api.getPoints(a, "charging", "", "步道", "", "", "", token, l)).value.getCharging().length);
        // A token the server does not know fails through onFail with the same message as after a
        // logout.
        assertEquals("Invalid login token", call((Reply<PointData> l) -> api.getPoints(a, "", "", "", "", "", "", "expired", l)).error);
    }
}
