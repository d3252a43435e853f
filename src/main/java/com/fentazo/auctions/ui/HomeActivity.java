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
    /**
     * The auction room, named rather than imported: it compiles with the live room's fragments.
     * The extras are its USER_STATE_KEY (TAG + ".userState", naming the fragment to show by its
     * TAG) and TAG + ".auction", the auction it shows.
     */
    public static final String AUCTION_ROOM = "com.fentazo.auctions.ui.AuctionRoomFinishedActivity";
    public static final String EXTRA_USER_STATE = "AuctionRoomFinishedActivity.userState";
    public static final String EXTRA_AUCTION = "AuctionRoomFinishedActivity.auction";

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
        auctions = PastAuctionsAdapter.getInstance(this);
        ListView list = (ListView) findViewById(R.id.auction_list);
        list.setAdapter(auctions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                AuctionSummaryEntry auction = (AuctionSummaryEntry) auctions.getItem(position);
                boolean live = auction.isLiveAuction() && !auction.isAuctionClosed();
                startActivity(new Intent().setClassName(HomeActivity.this, AUCTION_ROOM)
                        .putExtra(EXTRA_USER_STATE, live ? "AuctionRoomFragment" : "AuctionRoomInfoFragment")
                        .putExtra(EXTRA_AUCTION, auction));
            }
        });
    }

    /** Registered on the bus by now (BaseActivity), so the answer is not missed. */
    @Override
    protected void onStart()
    {
        super.onStart();
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(new GetAuctionsJob());
    }

    public void onEventMainThread(GetAuctionsResponseEvent event)
    {
        if(AuctionsApiURLs.getUpcomingAuctionsURL().equals(event.cursor))
        {
            auctions.clearEntries();
            auctions.addEntries(event.auctions);
            auctions.notifyDataSetChanged();
        }
    }
}
