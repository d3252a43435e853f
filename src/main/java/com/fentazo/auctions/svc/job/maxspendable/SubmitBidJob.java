/*
 * Submits bids to the server and posts the outcome on the EventBus. The constructor used decides
 * whether this is one bid for a single lot or a batch for an auction. A server-reported error
 * becomes a BidSubmitErrorEvent wrapping a BidSubmitException and ends the run. A thrown exception
 * is logged and posted the same way by shouldReRunOnThrowable, with no retry. User details are
 * refreshed only after a successful submission.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Collection;

public class SubmitBidJob extends BaseJob {

    private String auctionId;
    /**
     * Set only by the single-bid constructor; a null value here selects the batch path in onRun.
     */
    private String lotId;
    private BidEntry bid;
    /**
     * Used only on the batch path, where bid stays null; on the single-bid path bids stays null.
     */
    private BidEntry[] bids;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private static final String TAG = "SubmitBidJob";

    public SubmitBidJob(final String auctionid, final String lotid, final BidEntry bid) {
        // Both constructors share the "create-bids" group, so single and batch submissions are
        // sent one at a time in queue order.
        super(new Params(1000).groupBy("create-bids"));
        this.bid = bid;
        auctionId = auctionid;
        lotId = lotid;
    }

    public SubmitBidJob(final String auctionId, final BidEntry[] bids) {
        super(new Params(1000).groupBy("create-bids"));
        this.bids = bids;
        this.auctionId = auctionId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // a lot id means a single bid, otherwise the whole array is submitted
        if (lotId != null) {
            BidResponse response = apiService.submitBid(auctionId, lotId, bid);

            final BidEntry entry = response.getBidEntry();

            if (response.hasError()) {
                EventBus.getDefault().post(
                        new BidSubmitErrorEvent(lotId, new BidSubmitException(
                                response.getError().getMessage())));
                return;
            } else {
                // Timed auctions return a subclass whose extra bid entry goes to the two-argument
                // event constructor.
                if (response instanceof TimedAuctionBidResponse) {
                    TimedAuctionBidEntry timedAuctionBidEntry =
                            ((TimedAuctionBidResponse) response).getTimedAuctionBidEntry();
                            EventBus.getDefault().post(
                              new BidSubmitResponseEvent(entry, timedAuctionBidEntry));
                } else {
                    EventBus.getDefault().post(new BidSubmitResponseEvent(entry));
                }
            }
        } else {
            BidResponse response = apiService.submitBids(auctionId, bids);

            Collection<BidEntry> result = response.result_page;

            if (response.hasError()) {
                EventBus.getDefault().post(
                        new BidSubmitErrorEvent(lotId, new BidSubmitException(response
                                .getError().message)));
                return;
            } else {
                // The result collection is copied into an array because the batch event takes
                // BidEntry[].
                BidEntry[] entries = new BidEntry[result.size()];
                result.toArray(entries);
                EventBus.getDefault().post(new BidSubmitResponseEvent(entries));
            }
        }

        userController.refreshUserDetails();
    }

    @Override
    protected void onCancel() {

    }

    @Override protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Only the message is logged, at debug level.
        LogUtil.LOGD(TAG, throwable.getMessage());
        EventBus.getDefault().post(new BidSubmitErrorEvent(lotId, throwable));
        return false;
    }

    /**
     * Wraps a server-reported bid error message. As an inner class, each instance also holds a
     * reference to the job that created it.
     */
    public final class BidSubmitException extends Throwable {

        public BidSubmitException(final String string) {
            super(string);
        }

    }


}
