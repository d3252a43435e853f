/*
 * Lists auctions through PastAuctionsAdapter and opens the one tapped in
 * AuctionRoomFinishedActivity. Every onStart queues a GetAuctionsJob in the background. The answer
 * comes back as a GetAuctionsResponseEvent on the main thread, and only the answer for the
 * upcoming-auctions URL replaces the list. The chosen auction and the fragment to show travel to
 * the next screen as Intent extras.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentazo.auctions.adapter.PastAuctionsAdapter;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.job.auction.GetAuctionsJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * The screen the splash opens: the menu frame. Its content is activity_base, whose fragment
 * container is where the auctions go.
 */
public class HomeActivity extends MenuDrawerActivity
{
    /** The auction that AuctionRoomFinishedActivity's fragments show. */
    public static final String EXTRA_AUCTION = AuctionRoomFinishedActivity.TAG + ".auction";

    private PastAuctionsAdapter auctions;

    @Override
    protected int getContentView()
    {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter has to exist before onStart queues the job, since the event handler writes
        // into it; onCreate always runs first.
        auctions = PastAuctionsAdapter.getInstance(this);
        ListView list = (ListView) findViewById(R.id.auction_list);
        list.setAdapter(auctions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter hands back Object, so the entry is cast to AuctionSummaryEntry for
                // the checks below.
                AuctionSummaryEntry auction = (AuctionSummaryEntry) auctions.getItem(position);
                // Example: a live auction that is still open opens the room fragment; a live
                // auction that has closed, or any auction that is not live, opens the room info
                // fragment.
                boolean live = auction.isLiveAuction() && !auction.isAuctionClosed();
                // The auction travels as an extra, so AuctionSummaryEntry has to be Parcelable or
                // Serializable for putExtra to accept it.
                startActivity(new Intent(HomeActivity.this, AuctionRoomFinishedActivity.class)
                        .putExtra(AuctionRoomFinishedActivity.USER_STATE_KEY, live
                                ? AuctionRoomFinishedActivity.ROOM_FRAGMENT_TAG : AuctionRoomFinishedActivity.ROOM_INFO_FRAGMENT_TAG)
                        .putExtra(EXTRA_AUCTION, auction));
            }
        });
    }

    /** Registered on the bus by now (BaseActivity), so the answer is not missed. */
    @Override
    protected void onStart()
    {
        super.onStart();
        // Queued each time the screen starts, so coming back to it fetches the auctions again.
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(new GetAuctionsJob());
    }

    /**
     * The event bus finds this method by its name and calls it on the main thread, so the adapter
     * and ListView are changed on the UI thread.
     */
    public void onEventMainThread(GetAuctionsResponseEvent event)
    {
        // Answers for any other query URL are ignored, so they cannot replace this list.
        if(AuctionsApiURLs.getUpcomingAuctionsURL().equals(event.query))
        {
            // Clearing before adding replaces the rows instead of appending to them, so a repeat
            // load does not show each auction twice.
            auctions.clearEntries();
            auctions.addEntries(event.auctions);
            // Without this call the ListView keeps drawing the old rows.
            auctions.notifyDataSetChanged();
        }
    }
}
