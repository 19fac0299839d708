/*
 * A process-wide helper, created on the first getInstance call and then reused, that slides a
 * fragment page over a container and records it on the back stack under its tag.
 */
package com.soltavex.eready.manager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class AnimationFragmentManager {
    private static AnimationFragmentManager sAnimationFragmentManager;

    public static AnimationFragmentManager getInstance() {
        if (sAnimationFragmentManager == null) {
            sAnimationFragmentManager = new AnimationFragmentManager();
        }
        return sAnimationFragmentManager;
    }

    /**
     * Adds the page over the current one; popBackStack() returns to the page before.
     */
    public void addFragmentPage(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        // Using add rather than replace keeps the page underneath alive; the zeros mean no
        // animation for the exit and pop-enter cases.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, 0, 0, android.R.anim.slide_out_right)
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
