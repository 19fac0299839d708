/*
 * Drives LoginActivity end to end against a BackendServer that is started before each test and
 * stopped after it. Typing credentials and tapping login goes to the server, so the results are
 * dialogs that show up later; await polls for them. The flows covered are choosing a scooter from
 * the list dialog, entering without a scooter, skipping login when a stored login exists, field
 * and password errors, the forgot-password call button, and the force-logout offer when an account
 * is busy. Login info, the saved account and the scooter config are all checked through
 * PreferencesTools and UserInfoManager.
 */
package com.soltavex.eready.view.login;

import static com.soltavex.eready.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.scooterble.Config;
import com.soltavex.eready.scooterble.ConfigJson;
import com.soltavex.eready.tool.PreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // A new server for each test, so state from one test's logins does not carry into the
        // next.
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static EditText field(LoginActivity a, int id) {
        return a.findViewById(id);
    }

    private static void login(LoginActivity a, String account, String password) {
        field(a, R.id.fragment_login_oet_account).setText(account);
        field(a, R.id.fragment_login_oet_password).setText(password);
        a.findViewById(R.id.fragment_login_login_tv).performClick();
    }

    private static ListView scooterList() {
        // The list dialog only appears after the login reply arrives, so this waits both for a
        // dialog and for that dialog to contain the list.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.scooter_list) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.scooter_list);
    }

    private static String row(ListView list, int position) {
        // Builds the row through the adapter instead of reading an on-screen child, so it works
        // whether or not the ListView has laid out its children.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_scooter_list_title)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // Clicks with the row view just built, passing the position as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String awaitAlert(AlertDialog previous) {
        // Accepts only a showing AlertDialog that differs from previous and is not a
        // ProgressDialog, so a loading spinner or the last alert is never taken for the new
        // message.
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginPicksFreeScooterAndOpensHands() {
        LoginActivity a = start();
        ((CheckBox) a.findViewById(R.id.fragment_login_save_account_cb)).setChecked(true);
        login(a, "rider01", "pass1234");
        ListView list = scooterList();
        UserLoginInfo info = UserInfoManager.getInstance().getUserInfo(a);
        assertEquals("rider01", info.getAccount());
        assertFalse(info.getLoginToken().isEmpty());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("eReady S1 #101 (已連線：Lee Hua)", row(list, 0));
        assertEquals("eReady S1 #102 (可連線)", row(list, 1));
        assertEquals("直接進入APP", row(list, 2));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first row is a scooter already connected by someone else; tapping it must leave the
        // dialog open and select nothing.
        click(list, 0);
        assertTrue(dialog.isShowing());
        // The second row is free: picking it closes the dialog, saves the scooter's id and MAC
        // into Config and into the stored config, marks the user as having a scooter, and then
        // adds HandsFragment.
        click(list, 1);
        await(() -> a.getSupportFragmentManager().findFragmentByTag(HandsFragment.TAG) != null);
        assertFalse(dialog.isShowing());
        assertEquals("0b7d4c2e-5a6f-4d3b-8e1c-9f2a4b6c8d22", Config.DefScooterId);
        assertEquals("C0:FF:EE:00:01:02", Config.DefScooterMac);
        ConfigJson stored = PreferencesTools.getInstance().getProperty(a, "key_preferences_config", ConfigJson.class);
        assertEquals(Config.DefScooterId, stored.ScooterId);
        assertEquals(Config.DefScooterMac, stored.ScooterMac);
        info = UserInfoManager.getInstance().getUserInfo(a);
        assertTrue(info.getIsSelectScooter());
        assertEquals("102", info.getScootersData().getS_id());

        // After logout a new LoginActivity restores the saved account and the ticked checkbox.
        UserInfoManager.getInstance().userLoggedout(a);
        LoginActivity next = start();
        assertEquals("rider01", field(next, R.id.fragment_login_oet_account).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.fragment_login_save_account_cb)).isChecked());
    }

    @Test
    public void lastRowEntersAppWithoutScooter() {
        LoginActivity a = start();
        login(a, "rider01", "pass1234");
        ListView list = scooterList();
        // The last row closes the list without choosing a scooter; since the checkbox was never
        // ticked, no account is saved, and the stored login info must not hold the password.
        click(list, 2);
        await(() -> a.getSupportFragmentManager().findFragmentByTag(HandsFragment.TAG) != null);
        assertFalse(UserInfoManager.getInstance().getUserInfo(a).getIsSelectScooter());
        assertEquals("", PreferencesTools.getInstance().getProperty(a, "key_preferences_save_account"));
        assertFalse(PreferencesTools.getInstance().getProperty(a, "key_preferences_user_login_info").contains("pass1234"));
    }

    @Test
    public void storedLoginOpensMainActivity() {
        // Only a token is set; storing this under the login-info key is enough for LoginActivity
        // to forward to MainActivity and finish during setup.
        UserLoginInfo info = new UserLoginInfo.Builder().setLoginToken("tok").build();
        PreferencesTools.getInstance().saveProperty(RuntimeEnvironment.getApplication(),
                UserInfoManager.KEY_USER_LOGIN_INFO, info);
        LoginActivity a = start();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void inputErrorsWrongPasswordAndForgotPassword() {
        LoginActivity a = start();
        // An empty account puts the required-input error on the account field; an empty password
        // then puts it on the password field.
        login(a, "", "pass1234");
        assertEquals(a.getString(R.string.input_required), field(a, R.id.fragment_login_oet_account).getError().toString());
        login(a, "rider01", "");
        assertEquals(a.getString(R.string.input_required), field(a, R.id.fragment_login_oet_password).getError().toString());

        // A wrong password shows the incorrect-account alert and leaves no user info stored.
        login(a, "rider01", "wrong");
        assertEquals(a.getString(R.string.dialog_message_login_account_incorrect), awaitAlert(null));
        assertNull(UserInfoManager.getInstance().getUserInfo(a));

        // Keeping the wrong-password alert lets awaitAlert wait for the forgot-password dialog
        // rather than match the old one.
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.fragment_login_forget_password_tv).performClick();
        assertEquals(a.getString(R.string.dialog_login_forget_password_content), awaitAlert(wrong));
        Button call = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.dialog_login_forget_password_service), call.getText().toString());
        call.performClick();
        // The dial intent is started from work posted to the main looper, so the looper is run
        // before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals("tel:0800-000-000", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountInUseOffersForceLogout() {
        LoginActivity a = start();
        login(a, "rider02", "pass5678");
        // This account is reported as in use, so the first login brings up a force-logout offer
        // instead of the list; accepting it shows the success message.
        assertEquals(a.getString(R.string.dialog_message_force_logout), awaitAlert(null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.dialog_message_force_logout_success), awaitAlert(offer));

        // A second login then gets through to the scooter list as user id 2.
        login(a, "rider02", "pass5678");
        scooterList();
        assertEquals("2", UserInfoManager.getInstance().getUserInfo(a).getU_id());
    }
}
