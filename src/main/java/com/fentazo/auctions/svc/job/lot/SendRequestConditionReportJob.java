/*
 * Sends a request for a lot's condition report and announces on the default EventBus whether the
 * server accepted it. The caller builds a RequestConditionReportRequest holding lot and auction
 * ids and passes it in with the lot id. onRun hands both to the API adapter, then posts either a
 * success event with no payload or an error event. Exceptions are posted as error events and the
 * job is not retried.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.ConditionReportRequestErrorEvent;
import com.fentazo.auctions.event.ConditionReportRequestSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class SendRequestConditionReportJob extends BaseJob {
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private RequestConditionReportRequest request;
    private String lotId;

    public SendRequestConditionReportJob(final RequestConditionReportRequest request, final String lotId) {
        // Same group as GetConditionReportJob, so sending a request and fetching a report run one
        // after the other.
        super(new Params(1000).groupBy("condition-report"));

        this.request = request;
        this.lotId = lotId;
    }

    @Override
    public final void onAdded() {
    }

    @Override
    public final void onRun() throws Throwable {
        // Only the error flag of the response is checked; the rest of the response is discarded.
        if (apiService.sendConditionReportRequest(request, lotId).hasError())
            EventBus.getDefault().post(new ConditionReportRequestErrorEvent(new Throwable()));
        else
            EventBus.getDefault().post(new ConditionReportRequestSuccessEvent());
    }

    @Override
    protected final boolean shouldReRunOnThrowable(final Throwable throwable) {
        EventBus.getDefault().post(new ConditionReportRequestErrorEvent(throwable));
        return false;
    }

    @Override
    protected final void onCancel() {

    }

    /**
     * Plain value holder for the ids sent with the request; it exposes no accessors.
     */
    public static class RequestConditionReportRequest {
        private String lotId;
        private String auctionId;

        public RequestConditionReportRequest(final String lotId, final String auctionId) {
            this.lotId = lotId;
            this.auctionId = auctionId;
        }
    }
}
