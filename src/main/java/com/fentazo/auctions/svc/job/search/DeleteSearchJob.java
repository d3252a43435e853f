/*
 * Deletes one saved search through the auctions API and posts a SignalEvent on success or a
 * GenericErrorEvent otherwise. It waits for network and shares the "save_search" group with the
 * save jobs, so deletes and saves run one after another; thrown failures are reported once and not
 * retried.
 */
package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.GenericErrorEvent;
import com.fentazo.auctions.event.SignalEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class DeleteSearchJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService;
    private SavedSearchEntry savedSearch;

    public DeleteSearchJob(SavedSearchEntry savedSearch) {
        super(new Params(1000).setGroupId("save_search").requireNetwork());
        this.apiService = BaseApplication.getAppInstance().getApiService();

        this.savedSearch = savedSearch;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.deleteSearch(savedSearch);

        if(response.hasError()) {
            // The server's error message is wrapped in a new Throwable so both failure paths post
            // the same event type.
            EventBus.getDefault().post(new GenericErrorEvent(new Throwable(response.error.getMessage())));
        } else {
            EventBus.getDefault().post(new SignalEvent());
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GenericErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {

    }
}
