/*
 * Opens a dialer with the number filled in, through an app chooser. ACTION_DIAL does not place the
 * call itself.
 */
package com.fentazo.auctions.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class PhoneUtil {
    
    private static final String TAG = PhoneUtil.class.getSimpleName();

    public static void callPhone(Context context, String phone, String title) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        try {
            // If no app can handle the intent, the error is only logged and nothing is shown.
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            LogUtil.LOGD(TAG, "Can open phone: " + e.getMessage());
        }
    }

}
