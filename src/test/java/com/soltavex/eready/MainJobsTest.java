/*
 * Robolectric tests that drive MainActivity through its profile-edit, riding-record and
 * battery-cycle pages against a BackendServer started afresh for each test. Each test calls start,
 * which logs a user in through the real API client and stores the login before MainActivity is
 * built. It then opens a page by clicking its entry and polls with await until the fragment's view
 * exists. Checks read the views, the most recent dialogs, the stored user info and a fresh login,
 * so each change is checked both on screen and on the server.
 */
package com.soltavex.eready;

import static com.soltavex.eready.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.user_info.LoginResponse;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.tool.PreferencesTools;
import com.soltavex.eready.view.battery.CycleFragment;
import com.soltavex.eready.view.battery.RidingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.YearMonth;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

/** Profile, riding-record and battery-cycle jobs opened from MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private static final String MODIFY = "fragment_tag_modify";
    private BackendServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity act;
    /**
     * Read once when the test object is built. Expected birthday and year texts are built from it.
     */
    private final int thisYear = YearMonth.now().getYear();

    @Before
    public void setUp() {
        // moveRecordsToLastMonth runs before each test. The riding and cycle checks count months
        // back from today, so they need the server's records placed relative to the current month.
        server = BackendServer.start(0);
        BackendServer.moveRecordsToLastMonth();
    }

    @After
    public void tearDown() {
        // controller is null when a test failed before MainActivity was built. Destroying the
        // activity first means it is gone before the server stops.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    /** Logs rider01 in as the login job does (scooter EPA-0101 selected), then opens MainActivity. */
    private void start(String hand) {
        // A bare Activity supplies the Context for logging in and saving preferences before
        // MainActivity exists.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResponse r = login(a, "pass1234");
        UserInfoManager.getInstance().saveUserLoginInfo(a, r.getData(), "pass1234", 0);
        // The hand preference decides which side of the profile title bar holds the confirm icon,
        // which confirmOnRight checks.
        PreferencesTools.getInstance().saveProperty(a, "key_preferences_hand", hand);
        TestSupport.registerDemoService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
    }

    private static LoginResponse login(Activity a, String password) {
        // The reply may come from another thread, so it is kept in an AtomicReference and await
        // polls until it is set.
        AtomicReference<LoginResponse> r = new AtomicReference<>();
        ereadyApi.getInstance().userPost(a, "rider01", password, new NetworkManager.NetworkManagerListener<LoginResponse>() {
            @Override
            public void onSucceed(LoginResponse response) {
                r.set(response);
            }

            @Override
            public void onFail(String errorMsg, boolean isNetworkError) {
                // A refused login throws with the server's message instead of returning quietly
                // with nothing set.
                throw new AssertionError(errorMsg);
            }
        });
        await(() -> r.get() != null);
        return r.get();
    }

    private View open(int entry, String tag) {
        act.findViewById(entry).performClick();
        // The fragment is added first and its view is created later, so the wait checks both;
        // checking only the fragment could hand back a null view.
        await(() -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    private Fragment fragment(String tag) {
        return act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks one dialog button several times; the riding test uses it to step the year back by a
     * computed count.
     */
    private static void click(Dialog d, int id, int times) {
        for (int i = 0; i < times; i++) {
            d.findViewById(id).performClick();
        }
    }

    /**
     * Sets the text directly, with no touch or key events.
     */
    private static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    /**
     * Reads the most recent AlertDialog, so each check must come right after the click that raised
     * its alert.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int items(View v) {
        RecyclerView.Adapter<?> a = ((RecyclerView) v.findViewById(R.id.record_rv)).getAdapter();
        // -1 means no adapter is set yet, so await(items(v) >= 0) waits for the first load to
        // finish.
        return a == null ? -1 : a.getItemCount();
    }

    /** Whether the confirm button comes after the back button in the page's title bar. */
    private static boolean confirmOnRight(View v) {
        View confirm = v.findViewById(R.id.fragment_modify_confirm_iv);
        ViewGroup bar = (ViewGroup) confirm.getParent();
        // Compares the two icons' positions in the confirm icon's parent, so both must sit in that
        // same bar.
        return bar.indexOfChild(confirm) > bar.indexOfChild(v.findViewById(R.id.fragment_modify_back_iv));
    }

    private void confirmProfile(View v) {
        v.findViewById(R.id.fragment_modify_confirm_iv).performClick();
        // The page is removed after a save, so waiting for its tag to disappear waits for the save
        // to finish.
        await(() -> fragment(MODIFY) == null);
    }

    /** Answers the gallery's MediaStore query with the picked file's path, as the media provider would. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // The row holds exactly one value, so the query must ask for one column. A null path
            // puts a null into that column, which is the case the no-file-path test uses.
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void profileConfirmSendsUserAndScooterAndMainShowsThem() throws Exception {
        start("right");
        View v = open(R.id.activity_main_modify_tv, MODIFY);
        // With hand "right" the confirm icon comes after the back icon.
        assertTrue(confirmOnRight(v));

        v.findViewById(R.id.fragment_modify_birthday_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.dialog_setting_birthday_month_down_iv, 1);
        // Month down from January wraps to December and leaves the year unchanged.
        assertEquals("1990 / 12 / 15", text(d.getWindow().getDecorView(), R.id.dialog_setting_birthday_tv));
        click(d, R.id.dialog_setting_birthday_reset, 1);
        // Reset goes back to the birthday the dialog opened with, not to the last value it showed.
        assertEquals("1990 / 01 / 15", text(d.getWindow().getDecorView(), R.id.dialog_setting_birthday_tv));
        click(d, R.id.dialog_setting_birthday_year_down_iv, 71);
        // Day up 17 times from 15 passes 31, the end of January, and wraps to 1. The month up that
        // follows then gives 02.
        click(d, R.id.dialog_setting_birthday_day_up_iv, 17);
        click(d, R.id.dialog_setting_birthday_month_up_iv, 1);
        click(d, R.id.dialog_setting_birthday_confirm, 1);
        // After confirming, the field shows the padded form; before any change the same field
        // shows "1990 / 1 / 15".
        assertEquals(thisYear + " / 02 / 01", text(v, R.id.fragment_modify_birthday_tv));

        File pic = new File(act.getCacheDir(), "pick.png");
        // The upload is later compared byte for byte with this file, so a few bytes are enough.
        Files.write(pic.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        MediaProvider.path = pic.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        v.findViewById(R.id.fragment_modify_profile_pic_niv).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the gallery's answer to the activity with a content URI that MediaProvider
        // resolves to the file's path.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        type(v, R.id.fragment_modify_member_name_et, "Mingo");
        type(v, R.id.fragment_modify_password_et, "pass1234");
        type(v, R.id.fragment_modify_new_password_et, "newpass9");
        type(v, R.id.fragment_modify_new_password_confirm_et, "newpass9");
        type(v, R.id.fragment_modify_scooter_name_et, "Red Bee");
        confirmProfile(v);

        assertEquals("Mingo", text(act.getWindow().getDecorView(), R.id.activity_main_nickname_tv));
        assertEquals("Red Bee", text(act.getWindow().getDecorView(), R.id.activity_main_scooter_tv));
        // The saving message is the last alert raised by the confirm.
        assertEquals(act.getString(R.string.fragment_modify_update_saving), alertMessage());
        UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(act);
        // The stored birthday is unpadded, "year-2-1", even though the field showed it padded.
        assertEquals(thisYear + "-2-1", info.getBirthday());
        // The stored password is checked through passwordMatches, not by equality with the typed
        // text.
        assertTrue(UserInfoManager.passwordMatches(info.getPassword(), "newpass9"));
        assertEquals(pic.getPath(), info.getU_image_path());
        // Downloads the uploaded image from its stored URL. ISO-8859-1 maps each byte to one
        // character, so the string comparison compares every byte exactly.
        try (java.io.InputStream in = new URL(info.getU_image()).openStream()) {
            assertEquals(new String(Files.readAllBytes(pic.toPath()), "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
        }
        // Logging in with the new password shows the server took the change, and its reply carries
        // the new nickname and scooter name.
        LoginResponse again = login(act, "newpass9");
        assertEquals("true", again.getResult());
        assertEquals("Mingo", again.getData().getU_nickname());
        assertEquals("Red Bee", again.getData().getScooters()[0].getS_custom_name());
    }

    @Test
    public void wrongPasswordOrMismatchShowsErrorAndSendsNothing() {
        start("left");
        View v = open(R.id.activity_main_modify_tv, MODIFY);
        // With hand "left" the confirm icon comes before the back icon.
        assertFalse(confirmOnRight(v));
        type(v, R.id.fragment_modify_member_name_et, "Nobody");

        type(v, R.id.fragment_modify_password_et, "wrong");
        v.findViewById(R.id.fragment_modify_confirm_iv).performClick();
        assertEquals(act.getString(R.string.error_dialog_password), alertMessage());

        type(v, R.id.fragment_modify_password_et, "pass1234");
        type(v, R.id.fragment_modify_new_password_et, "abc1");
        type(v, R.id.fragment_modify_new_password_confirm_et, "abc2");
        v.findViewById(R.id.fragment_modify_confirm_iv).performClick();
        assertEquals(act.getString(R.string.error_dialog_new_password), alertMessage());

        // The new pair now matches, yet an empty current password still gives the password error,
        // so the current password is checked on every attempt.
        type(v, R.id.fragment_modify_password_et, "");
        type(v, R.id.fragment_modify_new_password_confirm_et, "abc1");
        v.findViewById(R.id.fragment_modify_confirm_iv).performClick();
        assertEquals(act.getString(R.string.error_dialog_password), alertMessage());

        // The nickname is still the old one, so none of the three refused attempts reached the
        // server.
        assertEquals("Ming", login(act, "pass1234").getData().getU_nickname());
    }

    @Test
    public void birthdayCancelKeepsTheShownBirthday() {
        start("left");
        View v = open(R.id.activity_main_modify_tv, MODIFY);
        v.findViewById(R.id.fragment_modify_birthday_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.dialog_setting_birthday_year_up_iv, 1);
        click(d, R.id.dialog_setting_birthday_day_down_iv, 1);
        click(d, R.id.dialog_setting_birthday_cancel, 1);
        // Cancel leaves the unpadded text the page opened with, and confirming then stores that
        // birthday unchanged.
        assertEquals("1990 / 1 / 15", text(v, R.id.fragment_modify_birthday_tv));
        confirmProfile(v);
        assertEquals("1990-1-15", UserInfoManager.getInstance().getUserInfo(act).getBirthday());
    }

    @Test
    public void pickedImageWithNoFilePathKeepsTheProfileSavable() {
        start("left");
        View v = open(R.id.activity_main_modify_tv, MODIFY);
        String before = UserInfoManager.getInstance().getUserInfo(act).getU_image();
        // The provider answers with a null path, as for an image that has no file behind it.
        MediaProvider.path = null;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        v.findViewById(R.id.fragment_modify_profile_pic_niv).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        type(v, R.id.fragment_modify_member_name_et, "Mingo");
        confirmProfile(v);
        assertEquals("Mingo", login(act, "pass1234").getData().getU_nickname());
        // The nickname is saved but the image URL stays as it was, so an image with no path is
        // skipped rather than blocking the save.
        assertEquals(before, UserInfoManager.getInstance().getUserInfo(act).getU_image());
    }

    private <T extends Fragment> T page(Class<T> cls) {
        AtomicReference<T> found = new AtomicReference<>();
        await(() -> {
            // Rescans the record page's child fragments on each poll. A match counts only once its
            // view exists, and a later match replaces an earlier one.
            for (Fragment f : fragment("fragment_tag_bat_record").getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found.set(cls.cast(f));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void ridingRecordsShowStatusMonthAndSearch() {
        start("left");
        open(R.id.activity_main_bat_record_tv, "fragment_tag_bat_record");
        View v = page(RidingFragment.class).getView();
        await(() -> items(v) >= 0);
        TextView status = v.findViewById(R.id.status);
        assertEquals(act.getString(R.string.status_normal), status.getText().toString());
        assertEquals(act.getColor(R.color.normal), status.getCurrentTextColor());
        YearMonth now = YearMonth.now();
        // The month picker starts on the current month as "yyyy/MM". After a pick it shows "yyyy /
        // MM" with spaces.
        assertEquals(String.format("%d/%02d", now.getYear(), now.getMonthValue()), text(v, R.id.searchMonth));
        // The current month holds no records, so the Ah total is 0.00 and the list is empty.
        assertEquals("0.00", text(v, R.id.ah_value));
        assertEquals(0, items(v));

        // the stand-in's riding records end last month: 5.5 and 4.2 Ah for this scooter
        YearMonth last = now.minusMonths(1);
        v.findViewById(R.id.searchMonth).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Zero year clicks in most months. In January, one year-down click moves to the previous
        // year, and the month-down below wraps January to December.
        click(d, R.id.dialog_search_month_year_down_iv, now.getYear() - last.getYear());
        click(d, R.id.dialog_search_month_month_down_iv, 1);
        click(d, R.id.dialog_search_month_confirm, 1);
        await(() -> items(v) == 2);
        assertEquals(String.format("%d / %02d", last.getYear(), last.getMonthValue()), text(v, R.id.searchMonth));
        String from = String.format("%d/%02d/01", last.getYear(), last.getMonthValue());
        // The period runs from the 1st to the month's last day; for a 30-day month, for example,
        // it ends on /30.
        String to = String.format("%d/%02d/%02d", last.getYear(), last.getMonthValue(), last.lengthOfMonth());
        assertEquals(act.getString(R.string.period, from, to), text(v, R.id.period));
        // 5.5 + 4.2 = 9.70, shown with two decimals.
        assertEquals("9.70", text(v, R.id.ah_value));
        // 9.70 × 1.1 = 10.67; the cycle page shows the same ratio, 20.20 giving 22.22.
        assertEquals(act.getString(R.string.estimate_mileage, "10.67"), text(v, R.id.estimate_mileage));
    }

    /** Records of the stand-in's 13 cycle months (last month and the 12 before) that fall in the year. */
    private static int cycleMonthsIn(int year) {
        // In March, for example, the 13 months back are this year's February and January plus 11
        // months of last year, so the count is 2 for this year and 11 for last year.
        int n = 0;
        for (int i = 1; i <= 13; i++) {
            n += YearMonth.now().minusMonths(i).getYear() == year ? 1 : 0;
        }
        return n;
    }

    @Test
    public void leavingRecordsBeforeTheRepliesArrive() {
        start("left");
        Fragment riding, cycle;
        // the stand-in answers no request until the pages have gone
        synchronized (BackendServer.class) {
            open(R.id.activity_main_bat_record_tv, "fragment_tag_bat_record");
            riding = page(RidingFragment.class);
            cycle = page(CycleFragment.class);
            act.getSupportFragmentManager().popBackStackImmediate();
            // Runs two seconds of main-looper time so the pop finishes while the requests are
            // still waiting on the lock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Both pages are gone before any reply has been sent.
        assertFalse(riding.isAdded() || cycle.isAdded());
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) NetworkManager.getInstance().getRetrofit().callFactory()).dispatcher();
        // Once the lock is released the replies arrive. Idling the main looper afterwards runs
        // their handlers against the removed pages inside the test.
        await(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cycleShowsTwelveMonthsChartAverageAndYearRecords() throws Exception {
        start("left");
        open(R.id.activity_main_bat_record_tv, "fragment_tag_bat_record");
        View v = page(CycleFragment.class).getView();
        BarChart chart = v.findViewById(R.id.barChart);
        // The chart's data is read straight from its private mData field by reflection.
        Field data = BarChart.class.getDeclaredField("mData");
        data.setAccessible(true);
        // Waits for both the list and the average text, since they may fill at different times.
        await(() -> items(v) >= 0 && !text(v, R.id.ah_value).isEmpty());

        YearMonth now = YearMonth.now();
        int[] labels = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7, R.id.m8, R.id.m9, R.id.m10, R.id.m11, R.id.m12};
        for (int i = 0; i < 12; i++) {
            // m1 is the month a year ago and m12 is last month; in March, for example, m1 shows 3
            // and m12 shows 2.
            assertEquals(String.valueOf(now.minusMonths(12 - i).getMonthValue()), text(v, labels[i]));
        }
        // The period runs from the same month last year to last month.
        assertEquals(act.getString(R.string.period, String.format("%d/%02d", now.getYear() - 1, now.getMonthValue()),
                String.format("%d/%02d", now.minusMonths(1).getYear(), now.minusMonths(1).getMonthValue())), text(v, R.id.period));
        List<BarEntry> bars = ((BarData) data.get(chart)).getDataSetByIndex(0).getValues();
        assertEquals(12, bars.size());
        // The first and last of the 12 bars, checked against the server's oldest and newest values
        // in the chart.
        assertEquals(20.1f, bars.get(0).getY(), 0.001f);
        assertEquals(20.9f, bars.get(11).getY(), 0.001f);
        assertEquals("20.20", text(v, R.id.ah_value));
        assertEquals(act.getString(R.string.estimate_mileage, "22.22"), text(v, R.id.estimate_mileage));
        assertEquals(String.valueOf(thisYear), text(v, R.id.searchYear));
        // The list holds only the records among the 13 cycle months that fall in the chosen year.
        assertEquals(cycleMonthsIn(thisYear), items(v));

        v.findViewById(R.id.searchYear).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        click(d, R.id.dialog_search_year_down_iv, 1);
        click(d, R.id.dialog_search_year_confirm, 1);
        assertEquals(String.valueOf(thisYear - 1), text(v, R.id.searchYear));
        // One year-down click moves the list to the previous year, whose count cycleMonthsIn
        // gives.
        await(() -> items(v) == cycleMonthsIn(thisYear - 1));
    }
}
