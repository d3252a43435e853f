package com.fentazo.auctions.svc.job.gcm;

import android.content.Context;

import com.fentazo.auctions.event.GcmRegistrationErrorEvent;
import com.fentazo.auctions.event.GcmRegistrationSuccessEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.google.android.gms.iid.InstanceID;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Obtains a GCM token through InstanceID, which reuses its stored one while it is still current,
 * and posts it or the IOException.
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
            String token = InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM");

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
