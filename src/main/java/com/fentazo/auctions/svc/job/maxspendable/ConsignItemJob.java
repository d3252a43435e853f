/*
 * Sends one consignment record to the server and reports the outcome on the EventBus. An error
 * inside the server's response becomes a ConsignItemErrorEvent with its message and ends the run
 * early. A thrown exception is posted as the same event type by shouldReRunOnThrowable, which also
 * stops retries.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import com.fentazo.auctions.event.ConsignItemErrorEvent;
import com.fentazo.auctions.event.ConsignItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Submits a consignment of an item.
 *
 */
public final class ConsignItemJob extends BaseJob {

    private ConsignmentRecord record;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public ConsignItemJob(final ConsignmentRecord record) {
        // Runs in the "consign-item-bids" group, so queued consignments go out one at a time, and
        // waits for network.
        super(
                new Params(1000).groupBy(
                        "consign-item-bids").requireNetwork());
        this.record = record;
    }

    @Override
    public final void onAdded() {

    }

    @Override
    public final void onRun() throws Throwable {
        GenericServerResponse response = apiService.consignItem(record);

        if (response.hasError()) {
            EventBus.getDefault().post(
                    new ConsignItemErrorEvent(new Throwable(
                            response.getError().message)));
            // Returning here keeps the success event from following an error event.
            return;
        }


        EventBus.getDefault().post(new ConsignItemSuccessEvent());
    }

    @Override protected final boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new ConsignItemErrorEvent(throwable));
        return false;
    }

    @Override
    protected final void onCancel() {

    }
}
