/*
 * Shows a non-live auction's title and details, and a list of its lots that fills page by page.
 * The list adapter starts with one placeholder entry per lot, counted from the auction's lot
 * count. LotPageLoader then fetches lots from the auction's lots URL into it: the first page at
 * once, later pages as the list scrolls. onDestroyView releases the loader.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.adapter.LotItemsAdapter;
import com.fentazo.auctions.adapter.LotPageLoader;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.BaseFragment;

import java.text.DateFormat;
import java.util.Collections;

/**
 * The information of an auction the user is not bidding in live (a timed or finished one), from
 * its activity's HomeActivity.EXTRA_AUCTION: its details and its lots.
 */
public class AuctionRoomInfoFragment extends BaseFragment {

    public static String TAG = AuctionRoomInfoFragment.class.getSimpleName();

    /**
     * Number of lots per page, given to the adapter before any entries are added.
     */
    private static final int LOTS_PAGE_SIZE = 20;

    private LotPageLoader lotPages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_room_info, container, false);
        // The auction comes from the activity's intent. The details show its code, location, start
        // time in the default locale's date-time format, and its shortened description.
        AuctionSummaryEntry auction = getActivity().getIntent().getParcelableExtra(HomeActivity.EXTRA_AUCTION);
        ((TextView) view.findViewById(R.id.roomInfoTitle)).setText(auction.getTitle());
        ((TextView) view.findViewById(R.id.roomInfoDetails)).setText(getString(R.string.room_info_details,
                auction.getAuctionCode(), auction.getLocationName(),
                DateFormat.getDateTimeInstance().format(auction.getStartTime()), auction.getTruncatedDescription()));
        // One placeholder row a lot; the list's scrolling loads the pages that fill them.
        LotItemsAdapter lots = LotItemsAdapter.getInstance(getActivity());
        lots.setPageSize(LOTS_PAGE_SIZE);
        // nCopies repeats one placeholder object for every row. A lot count of 0 leaves the list
        // empty.
        lots.addEntries(Collections.nCopies(auction.getLotCount(), new AuctionLotSummaryEntry(true)));
        ListView list = (ListView) view.findViewById(R.id.roomInfoLots);
        list.setAdapter(lots);
        // The adapter is also the scroll listener, which is how the list's scrolling reaches it.
        list.setOnScrollListener(lots);
        lotPages = new LotPageLoader(AuctionsApiURLs.getAuctionLotsUrl(auction.getId()), lots);
        // Loads page 0 right away, so the first rows fill without any scrolling.
        lotPages.onPageLoad(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the loader together with the view it fills.
        lotPages.release();
        super.onDestroyView();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Auction Room Info";
    }
}
