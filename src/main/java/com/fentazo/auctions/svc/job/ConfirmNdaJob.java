/*
 * Queued job that calls the adapter's confirmNda for one lot and reports failures on the event
 * bus. An error inside a returned response and an exception thrown by the call both end in
 * ConfirmNdaErrorEvent. A clean answer posts nothing.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.ConfirmNdaErrorEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Confirms the lot's NDA on the server. Only a failure is posted.
 */
public final class ConfirmNdaJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String lotId;

    public ConfirmNdaJob(final String lotId) {
        // Priority 1000; jobs in the "confirm-nda" group run one at a time, and each waits for a
        // network connection before running.
        super(new Params(1000).groupBy("confirm-nda").requireNetwork());
        this.lotId = lotId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.confirmNda(lotId);

        // A null response counts as success and posts nothing.
        if (response != null && response.hasError()) {
            EventBus.getDefault().post(new ConfirmNdaErrorEvent(new Throwable(response.getError().message)));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new ConfirmNdaErrorEvent(throwable));
        // Returning false stops retries, so each failure is posted once.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
