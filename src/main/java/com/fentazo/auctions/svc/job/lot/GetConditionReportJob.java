/*
 * Fetches a lot's condition report on a job-queue thread and reports the outcome on the default
 * EventBus. onRun makes one blocking call to the API adapter. It posts a success event carrying
 * the response, or an error event when the response flags an error. An exception thrown from onRun
 * reaches shouldReRunOnThrowable, which posts an error event with that throwable and returns false
 * so the job is not retried.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.ConditionReportErrorEvent;
import com.fentazo.auctions.event.ConditionReportSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.ConditionReportResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class GetConditionReportJob extends BaseJob {
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String lotId;

    public GetConditionReportJob(final String lotId) {
        // Priority 1000. The "condition-report" group is shared with
        // SendRequestConditionReportJob, so the queue runs fetching and requesting reports one at
        // a time.
        super(new Params(1000).groupBy("condition-report"));

        this.lotId = lotId;
    }

    @Override
    public final void onAdded() {
    }

    @Override
    public final void onRun() throws Throwable {
        ConditionReportResponse response = apiService.conditionReportRequest(lotId);

        // A server-side error carries no cause here, so the error event gets a bare Throwable with
        // no message.
        if (response.hasError())
            EventBus.getDefault().post(new ConditionReportErrorEvent(new Throwable()));
        else
            EventBus.getDefault().post(new ConditionReportSuccessEvent(response));
    }

    @Override
    protected final boolean shouldReRunOnThrowable(final Throwable throwable) {
        EventBus.getDefault().post(new ConditionReportErrorEvent(throwable));
        return false;
    }

    @Override
    protected final void onCancel() {

    }
}
