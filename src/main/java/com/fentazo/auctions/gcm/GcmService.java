/*
 * Handles incoming GCM messages and ignores an empty bundle. Any other bundle becomes a
 * PushNotification. A broadcast-type message is parcelled into an ordered broadcast limited to
 * this app's package, so a receiver decides how to show it. Any other message is shown directly
 * through NotificationUtil.
 */
package com.fentazo.auctions.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.NotificationUtil;
import com.google.android.gms.gcm.GcmListenerService;

public class GcmService extends GcmListenerService {

    @Override
    public final void onMessageReceived(String from, Bundle bundle) {
        LogUtil.LOGD("GcmService", "GCM Message = " + bundle);
        if (!bundle.isEmpty()) {
            PushNotification pushNotification = new PushNotification(bundle);
            if (pushNotification.isBroadcastMessage()) {
                Intent intent = new Intent();
                intent.setAction("com.fentazo.auctions.examplegallery.PushNotification");
                // Android 8+ delivers no implicit broadcast to a receiver declared in the manifest.
                intent.setPackage(getPackageName());
                intent.putExtra(PushNotification.ARG_NOTIFICATION, pushNotification);

                // The null permission means no receiver permission is required. Ordered delivery
                // hands the intent to matching receivers one at a time.
                sendOrderedBroadcast(intent, null);
            } else {
                NotificationUtil.sendNotification(getApplicationContext(), pushNotification);
            }
        }
    }
}
