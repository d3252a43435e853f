package com.fentazo.auctions.svc.job.gcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.fentazo.auctions.event.GcmRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmRegistrationSuccessEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.google.android.gms.iid.f;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Obtains a GCM token, reusing the stored one when it is still current, and posts it or the
 * IOException.
 */
public final class GcmRegistrationJob extends BaseJob {

    private Context context;

    public GcmRegistrationJob(Context context) {
        super(new Params(1000).groupBy("gcm-registration-job"));
        this.context = context;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        try {
            // !!!Note: This may raise IOException
            com.google.android.gms.iid.a instanceId = com.google.android.gms.iid.a.c(context);
            // Registration is refused on the main thread. The IOException is caught below and
            // posted as an error event.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new IOException("MAIN_THREAD");
            }
            String token = null;
            // The stored token is reused only for the same app version and within the refresh period
            String storedAppVersion = com.google.android.gms.iid.a.b.a("appVersion");
            // 1 means a new token must be requested; it is cleared only when the stored version
            // and time both check out.
            int refreshNeeded = 1;
            if (storedAppVersion != null && storedAppVersion.equals(com.google.android.gms.iid.a.d)) {
                String lastTokenTime = com.google.android.gms.iid.a.b.a("lastToken");
                if (lastTokenTime != null) {
                    // A non-numeric stored time throws NumberFormatException, which the
                    // IOException catch does not handle.
                    Long lastTokenSeconds = Long.parseLong(lastTokenTime);
                    // Elapsed seconds: stored 1000, now 1600 gives 600, which must not exceed the
                    // stored limit.
                    if (System.currentTimeMillis() / 1000L - lastTokenSeconds <= com.google.android.gms.iid.a.a) {
                        refreshNeeded = 0;
                    }
                }
            }
            if (refreshNeeded == 0) {
                token = com.google.android.gms.iid.a.b.a(instanceId.f, "YOUR_GCM_SENDER_ID", "GCM");
            }
            // Also reached when reuse was allowed but no token was stored.
            if (token == null) {
                Bundle bundle = new Bundle();
                bundle.putString("scope", "GCM");
                bundle.putString("sender", "YOUR_GCM_SENDER_ID");
                String subtype;
                // An empty instance value falls back to the sender id as the subtype.
                if ("".equals(instanceId.f)) {
                    subtype = "YOUR_GCM_SENDER_ID";
                } else {
                    subtype = instanceId.f;
                }
                if (!bundle.containsKey("legacy.register")) {
                    bundle.putString("subscription", "YOUR_GCM_SENDER_ID");
                    bundle.putString("subtype", subtype);
                    bundle.putString("X-subscription", "YOUR_GCM_SENDER_ID");
                    bundle.putString("X-subtype", subtype);
                }
                token = f.a(com.google.android.gms.iid.a.c.a(bundle,
                        com.google.android.gms.iid.a.b.c(instanceId.f).a));
                // An "RST" reply, alone or with an "RST|" prefix, ends the run with
                // SERVICE_NOT_AVAILABLE.
                if ("RST".equals(token) || token.startsWith("RST|")) {
                    com.google.android.gms.iid.b.a(instanceId.e, com.google.android.gms.iid.a.b);
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                if (token != null) {
                    // Stored with the current app version so a later run can reuse it.
                    com.google.android.gms.iid.a.b.a(instanceId.f, "YOUR_GCM_SENDER_ID", "GCM", token,
                            com.google.android.gms.iid.a.d);
                }
            }

            // Posted for both a reused token and a new one.
            EventBus.getDefault().post(new GcmRegistrationSuccessEvent(token));

        } catch (IOException e) {
            EventBus.getDefault().post(new GcmRegistrationErrorEvent(e));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // IOExceptions are already posted in onRun; nothing else is retried.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
