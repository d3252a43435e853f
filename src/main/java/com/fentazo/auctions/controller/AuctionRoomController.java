package com.fentazo.auctions.controller;

import android.content.Context;

import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.job.auction.GetAuctionJob;
import com.fentazo.auctions.svc.job.live.JoinRoomJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps sets of auction ids so the same auction request or room join is not queued twice while one
 * is outstanding. The bus callbacks below clear the entries.
 */
public final class AuctionRoomController
{
    public JobManager jobManager;

    // auction requests that are currently in progress
    public Set<String> loadingAuctions;
    public Set<String> requestedAuctions;
    private Set<String> joinedRooms;

    public AuctionRoomController(
            JobManager jobManager)
    {
        this.jobManager = jobManager;
        loadingAuctions = new HashSet<String>();
        requestedAuctions = new HashSet<String>();

        joinedRooms = new HashSet<String>();

        // The callbacks that empty these sets depend on this registration. Without it, an id once
        // added would block every later request for that auction.
        EventBus.getDefault().register(this);
    }

    /**
     * Get the auction if it hasn't been requested yet
     */
    public void loadAuction(
            String auctionId)
    {
        // An id stays here until an AuctionResponseEvent or AuctionRequestErrorEvent for it
        // arrives, so a second call in the meantime is dropped.
        if (requestedAuctions.contains(auctionId))
        {
            return;
        }

        requestedAuctions.add(auctionId);
        jobManager.addJobInBackground(new GetAuctionJob(auctionId));
    }

    public void joinRoom(Context context,
                         AuctionSummaryEntry auction)
    {
        // Tracked on every call, including calls dropped as duplicates below.
        AnalyticsUtils.getInstance().trackEvent("App", "UserEvent", "Join Room", null);
        if (joinedRooms.contains(auction.getId()))
        {
            // prevent adding jobs to the queue when the job hasn't finished yet
            return;
        }
        // Added before queuing so a repeat call made while the job runs returns early. Cleared by
        // the join response or the join error.
        joinedRooms.add(auction.getId());

        JoinRoomJob joinRoomJob = new JoinRoomJob(auction, context);
        jobManager.addJobInBackground(joinRoomJob);
    }

    //===============================================================================================
    // Event Callbacks
    //===============================================================================================

    public void onEventMainThread(
            GetAuctionsResponseEvent event)
    {
        loadingAuctions.remove(event.query);
    }

    public void onEventMainThread(
            GetAuctionsErrorEvent event)
    {
        loadingAuctions.remove(event.query);
    }

    public void onEventMainThread(
            AuctionResponseEvent event)
    {
        // Cleared by the auction's own id here. The error path clears by the auctionId the job
        // was given, so the loaded auction's id must equal that one for the entry to go.
        requestedAuctions.remove(event.auction.getId());
    }

    public void onEventMainThread(
            AuctionRequestErrorEvent event)
    {
        requestedAuctions.remove(event.auctionId);
    }

    public void onEventMainThread(
            LiveSales.JoinRoomResponseEvent event)
    {
        joinedRooms.remove(event.auction.getId());
    }

    public void onEventMainThread(
            LiveSales.JoinRoomErrorEvent event)
    {
        joinedRooms.remove(event.auction.getId());
    }
}
