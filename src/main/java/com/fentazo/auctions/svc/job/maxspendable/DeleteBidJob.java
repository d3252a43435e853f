/*
 * Deletes one bid on the server, then notifies subscribers and refreshes the user's cached
 * details. A server-reported error is thrown as a ServerException, so that, like a network
 * failure, it reaches shouldReRunOnThrowable. That method posts DeleteBidErrorEvent with the bid
 * and auction ids and stops retries.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class DeleteBidJob extends BaseJob {

    private String auctionId;
    private String bidId;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();

    public DeleteBidJob(final String auctionId, final String bidId) {
        // No requireNetwork: the queue does not wait for a connection before trying the delete.
        super(new Params(1000).groupBy("delete-bid"));
        this.bidId = bidId;
        this.auctionId = auctionId;
    }

    @Override
    public final void onAdded() {

    }

    @Override
    public final void onRun() throws Throwable {
        BidResponse response = apiService.deleteBid(auctionId, bidId);

        if (response.hasError()) {
            // Throwing skips both the response event and the refresh below.
            throw new ServerException(response.getError().message);
        }

        EventBus.getDefault().post(new DeleteBidResponseEvent(bidId, auctionId));

        // Runs only after a successful delete, and after the response event has been posted.
        userController.refreshUserDetails();
    }

    @Override protected final boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new DeleteBidErrorEvent(throwable, bidId, auctionId));
        return false;
    }

    @Override
    protected final void onCancel() {

    }
}
