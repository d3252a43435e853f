/*
 * Tracks bid-related requests that are in progress, as sets of string keys, so the same lot is not
 * submitted twice while a submission is pending. In this class only submitBid adds to a set and
 * queues a job. The other five sets are public and are only emptied here, by their matching
 * response and error callbacks. The constructor registers the instance on the default EventBus, so
 * the onEventMainThread handlers run on the main thread when jobs post their results.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.ConsignItemErrorEvent;
import com.fentazo.auctions.event.ConsignItemSuccessEvent;
import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.svc.job.maxspendable.SubmitBidJob;
import com.fentazo.auctions.svc.node.BidEntry;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * Nothing in this class unregisters from EventBus, so the default bus keeps a reference to each
 * instance built.
 */
public final class BidController
{

    public JobManager jobManager;
    /**
     * Lot ids with a bid submission queued. submitBid adds them, and bid response or error events
     * remove them.
     */
    public Set<String> pendingBids;
    /**
     * Keyed by lot id and cleared by the set-quantity response and error events.
     */
    public Set<String> pendingQuantities;
    /**
     * Keyed by auction id and cleared by the registration success and failure events.
     */
    public Set<String> pendingRegistrations;
    /**
     * Keyed by auction id and cleared by the delete-group response and error events.
     */
    public Set<String> pendingGroupDeletions;
    /**
     * Keyed by auction id and cleared by the max-spendable response and error events.
     */
    public Set<String> pendingMaxSpendableUpdates;
    /**
     * Keyed by bid id and cleared by the delete-bid response and error events.
     */
    public Set<String> pendingBidDeletions;

    public BidController(
            JobManager jobManager)
    {
        this.jobManager = jobManager;
        pendingBids = new HashSet<String>();
        pendingQuantities = new HashSet<String>();
        pendingRegistrations = new HashSet<String>();

        pendingGroupDeletions = new HashSet<String>();
        pendingMaxSpendableUpdates = new HashSet<String>();
        pendingBidDeletions = new HashSet<String>();

        // Registration comes after every set is built, so no handler can run against a null set.
        EventBus.getDefault().register(this);
    }
    
    //===============================================================================================
    // Public Methods
    //===============================================================================================

    public void submitBid(String auctionId, String lotId, BidEntry bidRecord)
    {
        // A lot id already pending is ignored until a BidSubmitResponseEvent or
        // BidSubmitErrorEvent clears it.
        if (pendingBids.contains(lotId))
        {
            return;
        }

        // The id is added before the job is queued, so a second call made before any event arrives
        // returns at the check above.
        pendingBids.add(lotId);

        SubmitBidJob submitBidJob = new SubmitBidJob(auctionId, lotId, bidRecord);
        jobManager.addJobInBackground(submitBidJob);
    }

    //===============================================================================================
    // Event Callbacks
    //===============================================================================================

    public void onEventMainThread(
            BidSubmitResponseEvent event)
    {
        // A response may carry a plain bid, a timed bid or an array of entries. The entry is
        // removed by whichever id is present, so the lotId given to submitBid must equal the lot
        // id, the auction lot id or the first entry's auction id to be cleared on success.
        if (event != null)
        {
            // The timed entry is only checked when bidEntry is null. The bidEntries check stands
            // apart, so one event can remove two keys. Example: submitBid(.., "L1", ..) followed
            // by an event carrying only bidEntries whose first auction id is "A9" removes "A9" and
            // leaves "L1" pending, so later submits for "L1" return early.
            if (event.bidEntry != null)
            {
                pendingBids.remove(event.bidEntry.getLotId());
            }
            else if( event.timedBidEntry != null )
            {
                pendingBids.remove(event.timedBidEntry.getAuctionLotId());
            }
            if ((event.bidEntries != null) && event.bidEntries.length > 0)
            {
                pendingBids.remove(event.bidEntries[0].getAuctionId());
            }
        }
    }

    public void onEventMainThread(
            BidSubmitErrorEvent event)
    {
        // An error without a lot id clears nothing, so every pending bid stays in place.
        if ((event != null) && (event.lotId != null))
        {
            pendingBids.remove(event.lotId);
        }
    }

    public void onEventMainThread(
            SetQuantityResponseEvent event)
    {
        if (event != null)
        {
            // Unlike the error handler below, this removes even when lotId is null, which leaves
            // the set unchanged.
            pendingQuantities.remove(event.lotId);
        }
    }

    public void onEventMainThread(
            SetQuantityErrorEvent event)
    {
        if ((event != null) && (event.lotId != null))
        {
            pendingQuantities.remove(event.lotId);
        }
    }

    public void onEventMainThread(
            AuctionRegistrationSuccessEvent event)
    {
        if (event != null)
        {
            pendingRegistrations.remove(event.auctionId);
        }
    }

    public void onEventMainThread(
            AuctionRegistrationFailedEvent event)
    {
        if (event != null)
        {
            pendingRegistrations.remove(event.auctionId);
        }
    }

    public void onEventMainThread(
            DeleteGroupResponseEvent event)
    {
        if (event != null)
        {
            pendingGroupDeletions.remove(event.auctionId);
        }
    }

    public void onEventMainThread(
            DeleteGroupErrorEvent event)
    {
        if (event != null)
        {
            pendingGroupDeletions.remove(event.auctionId);
        }
    }

    public void onEventMainThread(
            UpdateMaxSpendableResponseEvent event)
    {
        if (event != null)
        {
            pendingMaxSpendableUpdates.remove(event.auctionId);
        }
    }

    public void onEventMainThread(
            UpdateMaxSpendableErrorEvent event)
    {
        if (event != null)
        {
            pendingMaxSpendableUpdates.remove(event.auctionId);
        }
    }

    public void onEventMainThread(
            DeleteBidResponseEvent event)
    {
        if (event != null)
        {
            pendingBidDeletions.remove(event.bidId);
        }
    }

    public void onEventMainThread(
            DeleteBidErrorEvent event)
    {
        if (event != null)
        {
            pendingBidDeletions.remove(event.bidId);
        }
    }

    /**
     * No set tracks consignments, so neither consign event has a key to clear.
     */
    public void onEventMainThread(
            ConsignItemErrorEvent event)
    {
       // Ignore
    }

    public void onEventMainThread(
            ConsignItemSuccessEvent event)
    {
       // Ignore
    }
}
