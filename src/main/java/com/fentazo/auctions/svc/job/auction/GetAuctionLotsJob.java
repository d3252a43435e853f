/*
 * Loads one page of auction lots and, for registered users, merges the user's existing bids into
 * the lots before publishing them. The API response supplies both the lot page and the query info.
 * Each lot is looked up in the UserController's bids by auction id and lot id, and any match is
 * attached to that lot. The collection is posted with the original URL so subscribers can match it
 * to their request. Failures are logged and posted as LotQueryErrorEvent, with no retry.
 */
package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Collection;

public class GetAuctionLotsJob extends BaseJob {
    /**
     * Transient fields are filled from the application instance when the job object is created,
     * and they are left out of Java serialization.
     */
    transient AuctionsApiServiceAdapter apiService =
            BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private String mUrl;
    private boolean mUseSession;
    private static final String TAG = GetAuctionLotsJob.class.getSimpleName();

    private static final boolean DEBUG_PERF = false;

    /**
     * The default constructor
     * 
     * @param querystring
     *            The query to perform.
     * @param useSession
     *            Whether the request is made with the user's session.
     */
    public GetAuctionLotsJob(final String querystring, final boolean useSession) {
        super(new Params(1000).setGroupId(
                "query-auction-lots").requireNetwork());
        mUrl = querystring;
        mUseSession = useSession;    
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // mUseSession is passed through unchanged and decides whether the request carries the
        // user's session.
        AuctionLotsResponse newItems = apiService
                .getAuctionLots(mUrl, mUseSession);

        Collection<AuctionLotSummaryEntry> available_lots = newItems.result_page;

        // attach the user's own bids to the lots they belong to
        if (AuthController.getInstance().isRegistered()) {

            // The lots are changed in place, so the posted collection is the same one the API
            // returned.
            for (AuctionLotSummaryEntry lot : available_lots) {
                final String auctionId = lot.getAuction().getId();
                BidEntry bid = userController.findBid(auctionId, lot.getId());

                // Lots without a matching bid are left unchanged.
                if (bid != null) {
                    lot.setBidEntry(bid);
                }
            }
        }

        EventBus.getDefault().post(new LotQueryResponseEvent(mUrl, available_lots, newItems.query_info));
    }

    @Override
    protected void onCancel() {

    }

    @Override protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Error querying lots");
        EventBus.getDefault().post(new LotQueryErrorEvent(throwable, mUrl));
        return false;
    }
}
