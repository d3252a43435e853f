package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.job.ConfirmNdaJob;
import com.fentazo.auctions.svc.job.GetDocumentUrlJob;
import com.fentazo.auctions.svc.job.auction.GetAuctionLotsJob;
import com.fentazo.auctions.svc.job.lot.LotCommentsJob;
import com.fentazo.auctions.svc.job.lot.LotDetailsJob;
import com.fentazo.auctions.svc.job.lot.WatchItemJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Queues lot-related jobs and refuses a lot detail or auction lots request that is already
 * outstanding. Bus callbacks remove the ids again.
 */
public class LotController
{
    public static final String TAG = "LotController";
    private Set<String> loadingLotDetails;
    private Set<String> loadingLotQueries;
    public JobManager jobManager;
    
    public LotController(
            JobManager jobManager)
    {
        this.jobManager = jobManager;

        // Synchronized: the detail callbacks change it on the job's thread.
        loadingLotDetails = Collections.synchronizedSet(new HashSet<String>());
        loadingLotQueries = new HashSet<String>();

        // The callbacks that clear loadingLotDetails and loadingLotQueries depend on this
        // registration.
        EventBus.getDefault().register(this);
    }

    //===============================================================================================
    // Public Methods
    //===============================================================================================

    /**
     * Checks for a scheduled request to load lot details
     */
    public final boolean isLoadingLotDetails(String id)
    {
        // True from loadLotDetails until a detail response or error for that id arrives.
        return loadingLotDetails.contains(id);
    }

    /**
     * Load the details for the given lot id
     */
    public final void loadLotDetails(String id)
    {
        LogUtil.LOGD(TAG, "loadLotDetails()");

        // make sure we're not already loading this lot
        if (loadingLotDetails.contains(id))
        {
            return;
        }

        // Added before queuing. The onEvent callbacks below remove it; being plain onEvent, they
        // run on the posting thread rather than the main thread.
        loadingLotDetails.add(id);
        LotDetailsJob lotDetailsJob = new LotDetailsJob(id);
        jobManager.addJobInBackground(lotDetailsJob);
    }

    /**
     * Load the comments for the given lot
     */
    public final void loadLotComments(String auctionId, String lotId)
    {
        LogUtil.LOGD(TAG, "loadLotComments()");
        LotCommentsJob lotCommentsJob = new LotCommentsJob(auctionId, lotId, "0");
        jobManager.addJobInBackground(lotCommentsJob);
    }

    //===============================================================================================
    // Event Callbacks
    //===============================================================================================

    public void onEvent(
            LotDetailsResponseEvent event)
    {
        LogUtil.LOGD(TAG, "(%s) DetailsResponse", event.lotId);
        // remove the lot from the set of lots currently loading lot details
        loadingLotDetails.remove(event.lotId);
    }

    public void onEvent(
            LotDetailsErrorEvent event)
    {
        LogUtil.LOGD(TAG, "(%s) ErrorResponse", event.lotId);
        // remove the lot from the set of lots currently loading lot details
        loadingLotDetails.remove(event.lotId);
    }

    //===============================================================================================
    // Load Lots on Auction with Id
    //===============================================================================================

    public final void loadAuctionLots(String urlOrAuctionId, boolean useSession) {
        // A null query is never queued. The query is cleared only when a LotQueryResponseEvent
        // or LotQueryErrorEvent reports it as its query.
        if (loadingLotQueries.contains(urlOrAuctionId) || urlOrAuctionId == null) {
            return;
        }

        loadingLotQueries.add(urlOrAuctionId);
        jobManager.addJobInBackground(new GetAuctionLotsJob(urlOrAuctionId, useSession));
    }

    public final void confirmNda(String lotId) {
        ConfirmNdaJob confirmNdaJob = new ConfirmNdaJob(lotId);
        jobManager.addJobInBackground(confirmNdaJob);
    }

    public final void loadDocumentUrl(String documentId)
    {
        GetDocumentUrlJob getDocumentUrlJob = new GetDocumentUrlJob(documentId);
        jobManager.addJobInBackground(getDocumentUrlJob);
    }

    //===============================================================================================
    // Event Callbacks
    //===============================================================================================
    public void onEventMainThread(LotQueryResponseEvent event) {
        LogUtil.LOGD(TAG, "(%s) LotsResponse", event.key);
        // remove the query from the list of queries in progress
        loadingLotQueries.remove(event.key);
    }

    public void onEventMainThread(LotQueryErrorEvent event) {
        LogUtil.LOGD(TAG, "(%s) ErrorResponse", event.query);
        // remove the query from the list of queries in progress
        loadingLotQueries.remove(event.query);
    }

    //===============================================================================================
    // Watch With Timed Auctions
    //===============================================================================================

    public boolean watchPending;

    //Watch Item
    public final void watchItem(AuctionLotSummaryEntry record, int position) {
        if (record == null) {
            return;
        }

        // One flag covers watch and unwatch for every lot. While any request is in flight, all
        // other watch or unwatch calls are dropped, not queued.
        if (watchPending) {
            return;
        }

        // Cleared only by WatchItemSuccessEvent or WatchItemFailedEvent, whichever lot they
        // report.
        watchPending = true;
        WatchItemJob watchItemJob = new WatchItemJob(true, record, position);
        jobManager.addJobInBackground(watchItemJob);
    }

    //UnWatch Item
    public final void unwatchItem(AuctionLotSummaryEntry record, int position) {
        if (record == null) {
            return;
        }

        if(watchPending) {//If there is Another Request in Progress Just Return
            return;
        }

        // Shares the flag with watchItem; the false argument is the only difference from a watch
        // request.
        watchPending = true;
        WatchItemJob watchItemJob = new WatchItemJob(false, record, position);
        jobManager.addJobInBackground(watchItemJob);
    }

    public void onEventMainThread(WatchItemSuccessEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchItemSuccessResponse", event.watchUrl);
        watchPending = false;
    }

    public void onEventMainThread(WatchItemFailedEvent event) {
        LogUtil.LOGD(TAG, "(%s) WatchItemErrorResponse", event.watchUrl);
        watchPending = false;
    }
}
