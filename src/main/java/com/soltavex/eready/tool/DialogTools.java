/*
 * Shows the app's dialogs through one process-wide instance: a plain error alert, a two-button
 * alert that the caller builds and shows, and one blocking progress dialog. The progress dialog
 * lives in a field that showProgress and dismissProgress share, so each show needs a later
 * dismiss. A second show while one is visible does nothing.
 */
package com.soltavex.eready.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogTools {
    private static DialogTools sDialogTools;
    private ProgressDialog mProgressDialog;

    public static DialogTools getInstance() {
        if (sDialogTools == null) {
            sDialogTools = new DialogTools();
        }
        return sDialogTools;
    }

    /**
     * The OK button has a null listener, so pressing it only closes the alert.
     */
    public void showErrorMessage(Activity activity, int titleRes, int messageRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * iconRes -1 shows no icon. The caller shows the returned dialog.
     */
    public AlertDialog createAlertDialog(Activity activity, String title, String message, int iconRes,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener);
        if (iconRes != -1) {
            builder.setIcon(iconRes);
        }
        return builder.create();
    }

    public void showProgress(Activity activity) {
        // Returning early keeps repeated calls during one long task from stacking dialogs. A held
        // dialog that is no longer showing is replaced by a new one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(activity);
        // Not cancelable, so Back does not close it and only dismissProgress does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Whichever dialog the field holds is dismissed, whatever activity is passed. The field is
     * cleared so the next showProgress builds a fresh dialog.
     */
    public void dismissProgress(Activity activity) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
