/*
 * Robolectric tests of three app tools. They cover PreferencesTools storing and reading values,
 * AnimationFragmentManager pushing a page onto LoginActivity and popping it back, and the back key
 * handing focus from a text field to its fragment. Each test works either on the application
 * context or on a LoginActivity built just for it.
 */
package com.soltavex.eready.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.manager.AnimationFragmentManager;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.view.login.HandsFragment;
import com.soltavex.eready.view.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {

    @Test
    public void stringsKeptAsTextOtherValuesAsJsonAbsentKeysEmpty() {
        Context c = RuntimeEnvironment.getApplication();
        PreferencesTools p = PreferencesTools.getInstance();
        // The token gives the full map type; getProperties also takes the key and value classes.
        Type type = new TypeToken<Map<String, FirebaseInfo>>(){}.getType();
        p.saveProperty(c, "broadcast", "enable");
        assertEquals("enable", p.getProperty(c, "broadcast"));
        // A value that is not a string is stored as JSON, so a boolean reads back as the text
        // true, or as Boolean.TRUE when read with its class.
        p.saveProperty(c, "flag", true);
        assertEquals("true", p.getProperty(c, "flag"));
        assertEquals(Boolean.TRUE, p.getProperty(c, "flag", Boolean.class));
        FirebaseInfo info = new FirebaseInfo();
        info.setTitle("Notice");
        // A map of FirebaseInfo objects is stored as JSON and rebuilt through the map type token.
        p.saveProperty(c, "history", Collections.singletonMap("501", info));
        assertEquals("Notice", p.getProperties(c, "history", type, String.class, FirebaseInfo.class).get("501").getTitle());

        // For absent keys, single reads give null, while getProperties gives an empty map rather
        // than null.
        assertNull(p.getProperty(c, "absent"));
        assertNull(p.getProperty(c, "absent", UserLoginInfo.class));
        assertTrue(p.getProperties(c, "absent", type, String.class, FirebaseInfo.class).isEmpty());
        p.removeProperty(c, "broadcast");
        assertNull(p.getProperty(c, "broadcast"));
    }

    @Test
    public void pageOpenedAndPoppedReturnsToThePageBefore() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        HandsFragment hands = HandsFragment.newInstance();
        // The page is added under its tag, and a back-stack entry with that same name is recorded.
        // Idling the looper lets the transaction commit.
        AnimationFragmentManager.getInstance().addFragmentPage(a, R.id.activity_login_fl, hands, HandsFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(hands, fm.findFragmentByTag(HandsFragment.TAG));
        assertEquals(HandsFragment.TAG, fm.getBackStackEntryAt(0).getName());

        // Popping removes the page and brings back LoginFragment, whose view is present again.
        fm.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(HandsFragment.TAG));
        assertNotNull(fm.findFragmentByTag(LoginFragment.TAG).getView());
    }

    @Test
    public void backWithSoftKeyboardGivesFocusBackToTheFragment() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View account = a.findViewById(R.id.fragment_login_oet_account);
        assertTrue(account.requestFocus());
        View decor = a.getWindow().getDecorView();
        // dispatchKeyEventPreIme delivers the key before an input method could take it.
        // ACTION_DOWN alone leaves focus on the field.
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(account.hasFocus());
        // Only ACTION_UP of back clears the field's focus and hands focus to the fragment's root
        // view.
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(account.hasFocus());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG).getView().hasFocus());
    }
}
