/*
 * Submits a saved search through the API's saveSearch call and posts a success or error event;
 * apart from that call it behaves like SaveExistingSearchJob. It needs network and shares the
 * "save_search" group, so it runs in order with edits and deletes, and thrown failures are never
 * retried.
 */
package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class SaveSearchJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService;

    private SavedSearchEntry savedSearch;

    /**
     * Not transient, so it is kept with the job's serialized state; it guards against a second
     * SaveSearchErrorEvent from the same instance.
     */
    private boolean errorReported;

    public SaveSearchJob(SavedSearchEntry savedSearch) {
        super(new Params(1000).setGroupId("save_search").requireNetwork());
        this.apiService = BaseApplication.getAppInstance().getApiService();
        this.savedSearch = savedSearch;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        GenericServerResponse response = apiService.saveSearch(savedSearch);

        if(response.hasError()) {
            // Server errors are reported with the server's message wrapped in a Throwable; this
            // path does not set errorReported.
            EventBus.getDefault().post(new SaveSearchErrorEvent(new Throwable(response.error.getMessage())));
        } else {
            EventBus.getDefault().post(new SaveSearchSuccessEvent());
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // avoid multiple and irrelevant call events
        if(!errorReported) {
            EventBus.getDefault().post(new SaveSearchErrorEvent(throwable));
            errorReported = true;
        }
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
