// Stand-in for Google Play services' GcmListenerService (com.google.android.gms:play-services-gcm), not served here.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/** No messages arrive from Google's servers here; onMessageReceived runs only when called. */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
