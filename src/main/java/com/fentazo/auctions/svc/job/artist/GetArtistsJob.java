/*
 * Fetches an artist list from the auctions API off the main thread and reports the result on the
 * EventBus. A server-side error inside the response becomes a GetArtistsErrorEvent carrying its
 * message. A thrown exception goes through shouldReRunOnThrowable and becomes the same event type,
 * so subscribers get failures of both kinds as one event type.
 */
package com.fentazo.auctions.svc.job.artist;

import com.fentazo.auctions.event.GetArtistsErrorEvent;
import com.fentazo.auctions.event.GetArtistsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.ArtistsResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class GetArtistsJob extends BaseJob {

    private String url;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public GetArtistsJob(final String querystring) {
        // Jobs in the "get-Artists" group run one at a time, and requireNetwork holds this job
        // until a connection is available.
        super(new Params(1000).setGroupId(
                "get-Artists").requireNetwork());
        url = querystring;
    }

    @Override
    public final void onAdded() {

    }

    @Override
    public final void onRun() throws Throwable {

        ArtistsResponse response = apiService.getArtists(url, true);

        if (response.hasError()) {
            EventBus.getDefault().post(
                    new GetArtistsErrorEvent(new Throwable(response.getError().message)));
        } else {
            EventBus.getDefault().post(new GetArtistsResponseEvent(response));
        }
    }

    @Override
    protected final void onCancel() {

    }

    /**
     * Returning false means a failed request is reported once and is not retried.
     */
    @Override protected final boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GetArtistsErrorEvent(throwable));
        return false;
    }
}
