/*
 * Feeds a fragment pager one page per lot of a live sale. loadLots registers on the EventBus and
 * asks LotController for the auction's lots; the first LotQueryResponseEvent keyed by this
 * auction's lots URL unregisters, replaces the lot list and calls notifyDataSetChanged, after
 * which getCount and getItem follow the new list. Until that answer the pager has no pages.
 */
package com.fentazo.auctions.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A page per lot of the live sale. loadLots asks LotController for the auction's lots; the answer
 * for this auction's lots URL fills the pages.
 */
public class StandardLiveSalesLotsAdapter extends LiveSalesLotsAdapter {

    private final String lotsUrl;
    private final List<AuctionLotSummaryEntry> lots = new ArrayList<>();

    public StandardLiveSalesLotsAdapter(FragmentManager fm, AuctionSummaryEntry summary, int auctionType) {
        super(fm);
        // The URL is both the request and the key the answer must carry, so it is built once here.
        lotsUrl = AuctionsApiURLs.getAuctionLotsUrl(summary.getId());
    }

    @Override
    public void loadLots() {
        EventBus.getDefault().register(this);
        BaseApplication.getAppInstance().getLotController()
                .loadAuctionLots(lotsUrl, AuthController.getInstance().isRegistered());
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        if (!lotsUrl.equals(event.key)) {
            return;
        }
        // Unregistering on the first match makes each loadLots call take one answer; later answers
        // for the same URL are not applied.
        EventBus.getDefault().unregister(this);
        lots.clear();
        lots.addAll(event.lots);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        AuctionLotSummaryEntry lot = lots.get(position);
        LotPage page = new LotPage();
        Bundle args = new Bundle();
        // room_lot is formatted with the lot identity first and the title second, so the string's
        // placeholders must take them in that order.
        args.putString(LotPage.ARG_TEXT, String.format(getResourceString(R.string.room_lot), lot.getLotIdentity(), lot.getTitle()));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return lots.size();
    }

    /**
     * One lot's page: its number and title.
     */
    public static class LotPage extends Fragment {

        static final String ARG_TEXT = "text";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setText(getArguments().getString(ARG_TEXT));
            return text;
        }
    }
}
