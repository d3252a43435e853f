/*
 * Loads one auction by id and posts the adapter's response in AuctionResponseEvent without
 * inspecting it. A thrown exception instead posts AuctionRequestErrorEvent with both the throwable
 * and the id, so a listener can match the failure to its request.
 */
package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Fetches one auction. A failure carries the auction id, which AuctionRoomController uses to
 * forget the request.
 */
public class GetAuctionJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String auctionId;

    public GetAuctionJob(String auctionId) {
        // All auction fetches share the "query-bid_auctions" group, so they run one at a time once
        // the network is available.
        super(new Params(1000).setGroupId("query-bid_auctions").requireNetwork());
        this.auctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new AuctionResponseEvent(apiService.getAuction(auctionId)));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new AuctionRequestErrorEvent(throwable, auctionId));
        // No retry; one error event is posted per failure.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
