/*
 * Takes the PushNotification parcelled under PushNotification.ARG_NOTIFICATION in a broadcast
 * intent and passes it, with the context, to NotificationUtil.sendNotification to be shown.
 */
package com.fentazo.auctions.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.NotificationUtil;

/**
 * Shows a notification for a push message delivered as a broadcast.
 */
public class GcmDefaultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){


        LogUtil.LOGD("GcmDefaultReceiver", "GcmDefaultReceiver");
        // If the intent has no such extra, getParcelableExtra returns null and that null is passed
        // on.
        PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);
        NotificationUtil.sendNotification(context, notification);
    }

}
