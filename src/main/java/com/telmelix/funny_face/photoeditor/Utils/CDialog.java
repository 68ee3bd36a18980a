/*
 * Keeps at most one non-cancelable loading dialog in a static field: showLoading dismisses any
 * earlier dialog before building a new one, and hideLoading dismisses the dialog and forgets it.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.app.Activity;
import android.app.Dialog;

import com.telmelix.funny_face.photoeditor.R;

/**
 * One loading dialog at a time, which the user can't cancel.
 */
public class CDialog {
    private static Dialog dialog;

    public static void showLoading(Activity activity) {
        hideLoading();
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.cartoon_loading_alert_dialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Dismisses the dialog if one shows; does nothing otherwise.
     */
    public static void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Forgotten even when it was not showing, so a later hide does nothing.
        dialog = null;
    }
}
