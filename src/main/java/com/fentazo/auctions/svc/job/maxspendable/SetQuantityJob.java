/*
 * Sends a quantity choice for one lot to the server and reports the result on the EventBus. A
 * server-reported error posts SetQuantityErrorEvent with the lot id. A thrown exception posts the
 * same event type built from the throwable, without the lot id, and the job is not retried.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class SetQuantityJob extends BaseJob {

    private String lotId;
    private EitherOrEntry entry;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public SetQuantityJob(final String lotId, final EitherOrEntry entry) {
        // Queued updates in the "set-quantity" group run one after another, and no network
        // requirement is set.
        super(new Params(1000).groupBy("set-quantity"));
        this.entry = entry;
        this.lotId = lotId;
    }

    @Override
    public final void onAdded() {

    }

    @Override
    public final void onRun() throws Throwable {

        if (apiService.setQuantity(lotId, entry).hasError()) {
            EventBus.getDefault().post(new SetQuantityErrorEvent(lotId));
        } else {
            EventBus.getDefault().post(new SetQuantityResponseEvent(lotId));
        }

    }

    @Override protected final boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new SetQuantityErrorEvent(throwable));
        return false;
    }

    @Override
    protected final void onCancel() {

    }

}
