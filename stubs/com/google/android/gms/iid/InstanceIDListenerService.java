// Stand-in for Google Play services' InstanceIDListenerService (com.google.android.gms:play-services-iid), not served here.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** No token is ever rotated here, so onTokenRefresh runs only when called. */
public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
