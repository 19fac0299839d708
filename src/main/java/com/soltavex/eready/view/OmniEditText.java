/*
 * An edit field that reports to one optional listener. Every touch is passed on before the normal
 * handling. A Back key release that reaches the field while the keyboard is up is reported as the
 * keyboard being dismissed.
 */
package com.soltavex.eready.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its listener of touches and of the soft keyboard closed with Back.
 */
public class OmniEditText extends AppCompatEditText {

    public interface OmniEditTextListener {
        void onTouch(MotionEvent event);

        void onSoftKeyboardDismiss();
    }

    private OmniEditTextListener mListener;

    public OmniEditText(Context context) {
        super(context);
    }

    public OmniEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OmniEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOmniEditTextListener(OmniEditTextListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            mListener.onTouch(event);
        }
        // The super call still runs, so cursor placement and focus behave as in a plain EditText.
        return super.onTouchEvent(event);
    }

    // Back reaches the focused field here before the IME closes.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Matching only ACTION_UP means one Back press is reported once, not once for the down
        // event and again for the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
            mListener.onSoftKeyboardDismiss();
        }
        // The key is handed on to super, so the normal Back handling still goes ahead after the
        // listener is told.
        return super.onKeyPreIme(keyCode, event);
    }
}
