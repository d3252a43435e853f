/*
 * Fetches the tenant through the adapter and posts whatever comes back, unchecked, in
 * TenantResponseEvent; subscribers must inspect the response themselves. Only a thrown exception
 * counts as a failure here, and it is logged rather than posted.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.TenantResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Looks up the tenant's settings (its payment processor among them) and posts them. There is no
 * error event: a failure is logged, and the saved processor type stays as it was.
 */
public final class PaymentProcessorTypeJob extends BaseJob {

    private static final String TAG = PaymentProcessorTypeJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public PaymentProcessorTypeJob() {
        // Grouped as "tenant" and held until the network is up.
        super(new Params(1000).groupBy("tenant").requireNetwork());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new TenantResponseEvent(apiService.getTenant()));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load the tenant");
        // False ends the job without retry. Nothing else is posted, so no event follows a failure.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
