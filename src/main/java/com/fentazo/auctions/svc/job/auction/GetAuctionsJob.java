/*
 * Queries a page of auctions, optionally narrowed by a registration filter or a has-bids filter,
 * and publishes the results on the EventBus. The constructor chosen fixes the URL and at most one
 * filter. onRun appends that filter as a query parameter, calls the API with the session flag set,
 * and posts the list with the query info and the unmodified base URL. Errors are posted as
 * GetAuctionsErrorEvent, and the job is not retried.
 */
package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GetAuctionsJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    /**
     * Values of the "is_registered" query parameter; toString lowercases the constant name, so
     * ALWAYS is sent as "always".
     */
    public static enum IsRegistered {
        ALWAYS, SOMETIMES, NEWER;

        @Override
        public final String toString() {
            return this.name().toLowerCase();
        }
    }

    /**
     * Single value of the "has_bids" filter, also sent lowercased as "always".
     */
    public static enum HasBids {
        ALWAYS;

        @Override
        public final String toString() {
            return this.name().toLowerCase();
        }
    }

    private String mUrl;
    /**
     * Null means no filter parameter is added; the same holds for hasBids.
     */
    private IsRegistered mIsRegistered = null;
    private HasBids hasBids = null;

    public GetAuctionsJob() {
        super(new Params(1000).setGroupId("query-bid_auctions")
                .requireNetwork());
        // With no argument the job queries the upcoming auctions endpoint.
        mUrl = AuctionsApiURLs.getUpcomingAuctionsURL();
    }

    public GetAuctionsJob(String url) {
        super(new Params(1000).setGroupId("query-bid_auctions")
                .requireNetwork());
        mUrl = url;
    }

    public GetAuctionsJob(String url, IsRegistered isRegistered) {
        super(new Params(1000).setGroupId("query-bid_auctions")
                .requireNetwork());
        mUrl = url;
        mIsRegistered = isRegistered;
    }

    public GetAuctionsJob(String url, HasBids withBids) {
        super(new Params(1000).setGroupId("query-bid_auctions")
                .requireNetwork());
        mUrl = url;
        hasBids = withBids;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        List<AuctionSummaryEntry> auctions = new ArrayList<>();

        String url = mUrl;
        if (mIsRegistered != null) {
            AuctionsApiUrlParamBuilder pb = new AuctionsApiUrlParamBuilder(mUrl);
            url = pb.addParameter("is_registered", mIsRegistered.toString()).build();
        }

        // add the bids_parameter if it's there
        if (hasBids != null) {
            // This builder starts again from mUrl, not from url. Each constructor sets at most one
            // of the two filters, so the result still holds only the chosen parameter.
            AuctionsApiUrlParamBuilder pb = new AuctionsApiUrlParamBuilder(mUrl);
            url = pb.addParameter("has_bids", hasBids.toString()).build();
        }

        UpcomingAuctionsResponse response = apiService.getAuctions(url, true);

        // A null result page gives an empty list rather than a null one.
        if (response.result_page != null) {
            auctions.addAll(response.result_page);
        }

        // The event carries mUrl, not the filtered url, so subscribers can compare it with the URL
        // they passed in.
        EventBus.getDefault().post(new GetAuctionsResponseEvent(auctions, response.query_info, mUrl));
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GetAuctionsErrorEvent(throwable, mUrl));
        return false;
    }
}
