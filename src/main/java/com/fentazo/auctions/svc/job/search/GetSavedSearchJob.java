/*
 * Fetches the saved searches from the auctions API once network is available and posts the
 * response in a success event. A server-reported error and a thrown failure both end as a
 * DefaultErrorEvent, the first built from the server's message; the job never reruns.
 */
package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.DefaultErrorEvent;
import com.fentazo.auctions.event.GetSavedSearchSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.SavedSearchResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class GetSavedSearchJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService;

    public GetSavedSearchJob() {
        // A group of its own, separate from "save_search", so this fetch is not queued behind jobs
        // that change searches.
        super(new Params(1000).setGroupId("saved_search_list").requireNetwork());
        this.apiService = BaseApplication.getAppInstance().getApiService();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        SavedSearchResponse response = apiService.getSavedSearch();

        if(response.hasError()) {
            EventBus.getDefault().post(new DefaultErrorEvent(new Throwable(response.error.getMessage())));
        } else {
            EventBus.getDefault().post(new GetSavedSearchSuccessEvent(response));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new DefaultErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
