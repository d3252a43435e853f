/*
 * Fetches the category list from the given URL and posts either the response or an error event on
 * the EventBus. A server error inside the response and a thrown exception both end up as
 * GetCategoriesErrorEvent. The job is not retried.
 */
package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.event.GetCategoriesErrorEvent;
import com.fentazo.auctions.event.GetCategoriesResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetCategoriesJob extends BaseJob {

    private String mUrl;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public GetCategoriesJob(final String url) {
        // Only one job at a time runs in the "get-categories" group, and only once network is
        // available.
        super(new Params(1000).setGroupId("get-categories").requireNetwork());
        mUrl = url;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The second argument is false here, where the artist and auction fetches pass true.
        CategoriesResponse response = apiService.getCategories(mUrl, false);

        if (response.hasError()) {
            EventBus.getDefault().post(
                    new GetCategoriesErrorEvent(new Throwable(
                            response.getError().message)));
        } else {
            EventBus.getDefault().post(
                    new GetCategoriesResponseEvent(response));
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GetCategoriesErrorEvent(throwable));
        return false;
    }
}
