/*
 * Turns any failure into a modal message. The text comes from the throwable when it has one,
 * otherwise from a string resource, and the activity serves as the dialog's context.
 */
package com.fentazo.auctions.svc.err;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * Shows a failed request to the user.
 */
public final class ClientErrorWrapper {

    private ClientErrorWrapper() {
    }

    /**
     * Shows the throwable's message (for a ServerException, the server's text) in a dialog with
     * one OK button; without a message the app's unknown-error text is shown.
     */
    public static void showErrorDialog(Activity activity, Throwable throwable) {
        // A null throwable is accepted and falls back to the unknown-error text, as does an empty
        // message.
        String message = throwable != null ? throwable.getMessage() : null;
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.error_unknown);
        }
        // The OK button has no listener; tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
