/*
 * Tests the hand-choice screen that LoginActivity shows through HandsFragment. Picking a side
 * saves it in preferences and shows a run of guide images. Taps on the guide move forward through
 * the images and the back view moves backward. Once the fourth image is shown, either another tap
 * or the logo animation ending after about two seconds opens MainActivity exactly once. Two
 * preference flags can skip the guide or the whole screen. Preferences set earlier in a test stay
 * in force for any activity built later in that same test.
 */
package com.soltavex.eready.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.tool.PreferencesTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandsJobTest {

    /**
     * Builds a fully set-up LoginActivity and adds the fragment with commitNow, so its views can
     * be found as soon as this returns; with a plain commit the lookups in a test could come back
     * null.
     */
    private static LoginActivity hands() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_login_fl, HandsFragment.newInstance(), HandsFragment.TAG).commitNow();
        return a;
    }

    private static int shown(LoginActivity a) {
        ImageView guide = a.findViewById(R.id.fragment_hands_guide_iv);
        // getCreatedFromResId gives the resource the current drawable was loaded from, so the
        // tests can compare it directly with mipmap ids to know which guide step is on screen.
        return shadowOf(guide.getDrawable()).getCreatedFromResId();
    }

    private static void assertOpensMain(LoginActivity a) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call returns
        // null unless another activity has been started since.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static String pref(String key) {
        // Reads the value back through the application context, the same store the fragment writes
        // to.
        return PreferencesTools.getInstance().getProperty(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void rightHandGuideStepsAndLastTapOpensMain() {
        LoginActivity a = hands();
        View guide = a.findViewById(R.id.fragment_hands_guide_iv);
        View back = a.findViewById(R.id.fragment_hands_guide_back_iv);
        a.findViewById(R.id.fragment_hands_right_tv).performClick();
        assertEquals("right", pref("key_preferences_hand"));
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(R.mipmap.guide_right_1, shown(a));
        // Two taps from step 1 land on step 3, so each tap moves exactly one image.
        guide.performClick();
        guide.performClick();
        assertEquals(R.mipmap.guide_right_3, shown(a));
        back.performClick();
        assertEquals(R.mipmap.guide_right_2, shown(a));
        // From step 2, the first back goes to step 1 and the second leaves it at step 1, so back
        // stops at the first image.
        back.performClick();
        back.performClick();
        assertEquals(R.mipmap.guide_right_1, shown(a));
        guide.performClick();
        guide.performClick();
        guide.performClick();
        assertEquals(R.mipmap.guide_right_4, shown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_hands_logo_iv).getVisibility());
        // Reaching the last image only shows the logo and does not open the next screen yet.
        assertNull(shadowOf(a).getNextStartedActivity());
        guide.performClick();
        assertOpensMain(a);
        // The tap has already opened MainActivity, so letting the animation time run out must not
        // queue a second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void logoAnimationEndOpensMain() {
        LoginActivity a = hands();
        View guide = a.findViewById(R.id.fragment_hands_guide_iv);
        a.findViewById(R.id.fragment_hands_left_tv).performClick();
        assertEquals("left", pref("key_preferences_hand"));
        assertEquals(R.mipmap.guide_left_1, shown(a));
        guide.performClick();
        guide.performClick();
        guide.performClick();
        assertEquals(R.mipmap.guide_left_4, shown(a));
        // No tap on the last image here: idling two seconds lets the logo animation finish, which
        // hides the logo and opens MainActivity by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.findViewById(R.id.fragment_hands_logo_iv).getVisibility());
        assertOpensMain(a);
    }

    @Test
    public void falseFlagsSkipGuideAndScreen() {
        // With the tutorial flag saved as "false", choosing a hand still stores it but keeps the
        // guide hidden and goes straight on.
        PreferencesTools.getInstance().saveProperty(RuntimeEnvironment.getApplication(), "key_preferences_show_tutorial", "false");
        LoginActivity a = hands();
        a.findViewById(R.id.fragment_hands_left_tv).performClick();
        assertEquals("left", pref("key_preferences_hand"));
        assertEquals(View.GONE, a.findViewById(R.id.fragment_hands_guide_iv).getVisibility());
        assertOpensMain(a);

        // With the hands flag also "false", a fresh fragment opens MainActivity with no click at
        // all.
        PreferencesTools.getInstance().saveProperty(RuntimeEnvironment.getApplication(), "key_preferences_show_hands", "false");
        assertOpensMain(hands());
    }
}
