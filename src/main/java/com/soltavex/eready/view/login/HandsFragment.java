/*
 * Runs the first-launch choice between a left-handed and right-handed layout, saving the answer as
 * "left" or "right" under key_preferences_hand. If the tutorial flag is "false", a choice opens
 * MainActivity at once. Otherwise it steps through four guide images for the chosen hand. The
 * click listeners share the page and hand fields to know which image to show next. Leaving the
 * last page fades the logo out and then opens MainActivity. onCreate reads both preference flags
 * first, and skips this screen entirely when the hands flag is "false".
 */
package com.soltavex.eready.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.soltavex.eready.MainActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.manager.AnimationFragmentManager;
import com.soltavex.eready.tool.PreferencesTools;

public class HandsFragment extends Fragment {
    public static final String TAG = "fragment_tag_hands";
    private Context mContext;

    private View mView;
    private ImageView guide_iv;
    private ImageView guide_back_iv;
    private ImageView logo_iv;

    /**
     * Number of the guide image now showing, from 1 to 4. Forward taps raise it and back taps
     * lower it.
     */
    private int page = 1;
    /**
     * Starts at 0, which equals LEFT_VERSION, until one of the two buttons sets it.
     */
    private int hand;
    private final int LEFT_VERSION = 0;
    private final int RIGHT_VERSION = 1;

    /**
     * Raw preference strings read once in onCreate. Only the exact text "false" turns a step off,
     * so a null (never saved) or any other value keeps the step on.
     */
    private String showTutorial;
    private String showHands;
    private int width;
    private int height;

    public HandsFragment() {
        // Required empty public constructor
    }

    public static HandsFragment newInstance() {
        HandsFragment fragment = new HandsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTutorial = PreferencesTools.getInstance().getProperty(getActivity(), "key_preferences_show_tutorial");
        showHands = PreferencesTools.getInstance().getProperty(getActivity(), "key_preferences_show_hands");

        // When the hands choice is switched off, MainActivity is started and this activity is
        // finished before any view is shown.
        if (showHands != null && showHands.equals("false")) {
            Intent i = new Intent();
            i.setClass(getActivity(), MainActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_hands, container, false);
        guide_iv = mView.findViewById(R.id.fragment_hands_guide_iv);
        guide_back_iv = mView.findViewById(R.id.fragment_hands_guide_back_iv);
        logo_iv = mView.findViewById(R.id.fragment_hands_logo_iv);

        // Saves the left-hand choice, then either leaves for MainActivity or shows the first
        // left-hand guide image. The page counter is not reset here.
        mView.findViewById(R.id.fragment_hands_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hand = LEFT_VERSION;
                PreferencesTools.getInstance().saveProperty(getActivity(), "key_preferences_hand", "left");

                if (showTutorial != null && showTutorial.equals("false")) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), MainActivity.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    guide_iv.setImageResource(R.mipmap.guide_left_1);
                    guide_iv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same as the left button, but saves "right" and shows the first right-hand image.
        mView.findViewById(R.id.fragment_hands_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hand = RIGHT_VERSION;
                PreferencesTools.getInstance().saveProperty(getActivity(), "key_preferences_hand", "right");

                if (showTutorial != null && showTutorial.equals("false")) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), MainActivity.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    guide_iv.setImageResource(R.mipmap.guide_right_1);
                    guide_iv.setVisibility(View.VISIBLE);
                }
            }
        });

        // Steps back one image, but only from page 2 or 3; on page 1 or 4 a tap does nothing.
        // Example: page 3 with the left hand shows guide_left_2 and sets page to 2.
        guide_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ER_LOG", "guide_back_iv");
                switch (page) {
                    case 2:
                        if (hand == LEFT_VERSION) {
                            guide_iv.setImageResource(R.mipmap.guide_left_1);
                        } else {
                            guide_iv.setImageResource(R.mipmap.guide_right_1);
                        }
                        page--;
                        break;

                    case 3:
                        if (hand == LEFT_VERSION) {
                            guide_iv.setImageResource(R.mipmap.guide_left_2);
                        } else {
                            guide_iv.setImageResource(R.mipmap.guide_right_2);
                        }
                        page--;
                        break;
                }
            }
        });

        // Each tap moves forward one image for the chosen hand. Page 3 shows the last image and
        // starts the logo exit. A tap on page 4 opens MainActivity directly.
        guide_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (page) {
                    case 1:
                        if (hand == LEFT_VERSION) {
                            guide_iv.setImageResource(R.mipmap.guide_left_2);
                        } else {
                            guide_iv.setImageResource(R.mipmap.guide_right_2);
                        }
                        page++;
                        break;

                    case 2:
                        if (hand == LEFT_VERSION) {
                            guide_iv.setImageResource(R.mipmap.guide_left_3);
                        } else {
                            guide_iv.setImageResource(R.mipmap.guide_right_3);
                        }
                        page++;
                        break;

                    case 3:
                        if (hand == LEFT_VERSION) {
                            guide_iv.setImageResource(R.mipmap.guide_left_4);
                        } else {
                            guide_iv.setImageResource(R.mipmap.guide_right_4);
                        }
                        page++;
                        // Page is already 4 here, so a tap during the logo animation takes the
                        // case 4 branch.
                        logo_iv.setVisibility(View.VISIBLE);

                        // The click runs on the main thread, so this Handler posts to the main
                        // looper. The 500 ms delay leaves the last image and logo on screen before
                        // the fade starts.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                                alpha.setInterpolator(new AccelerateInterpolator());
                                alpha.setDuration(500);
                                // The y distance is 100 minus the logo's current top, so the logo
                                // ends with its top at 100 px in its parent. Example: a logo at y
                                // 400 moves up 300 px while fading from fully opaque to clear,
                                // both over 500 ms.
                                TranslateAnimation translation = new TranslateAnimation(0, 0, 0, (100 - logo_iv.getY()));
                                translation.setDuration(500);

                                AnimationSet animation = new AnimationSet(true);
                                animation.addAnimation(alpha);
                                animation.addAnimation(translation);
                                // The listener's end callback is what moves on to MainActivity
                                // once the fade finishes.
                                animation.setAnimationListener(new logoAnimationListener());

                                logo_iv.startAnimation(animation);
                            }
                        }, 500);

                        break;

                    case 4:
                        // the logo animation's end may have opened MainActivity already
                        if (getActivity().isFinishing())
                            break;
                        Intent i = new Intent();
                        i.setClass(getActivity(), MainActivity.class);
                        startActivity(i);
                        getActivity().finish();
                        break;
                }
            }
        });

        return mView;
    }

    /**
     * Handles the end of the logo fade; the start and repeat callbacks are left empty.
     */
    private class logoAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The logo is hidden first, so it does not spring back into view when the animation's
            // transform is removed.
            logo_iv.setVisibility(View.GONE);
            // a tap on the last page may have opened MainActivity already
            if (!isAdded() || getActivity().isFinishing())
                return;

            Intent i = new Intent();
            i.setClass(getActivity(), MainActivity.class);
            startActivity(i);
            getActivity().finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Adds the given fragment under the given tag to the login activity's container
     * R.id.activity_login_fl, through the shared AnimationFragmentManager instance.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_login_fl, fragment, tag);
    }
}
