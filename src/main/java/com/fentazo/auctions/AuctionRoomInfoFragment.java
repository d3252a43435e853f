package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;

/**
 * The information of an auction the user is not bidding in live (a timed or finished one), from
 * its activity's HomeActivity.EXTRA_AUCTION: its details and its lots.
 */
public class AuctionRoomInfoFragment extends BaseFragment {

    public static String TAG = AuctionRoomInfoFragment.class.getSimpleName();

    private String lotsUrl;
    private ArrayAdapter<String> lotTitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_room_info, container, false);
        AuctionSummaryEntry auction = getActivity().getIntent().getParcelableExtra(HomeActivity.EXTRA_AUCTION);
        ((TextView) view.findViewById(R.id.roomInfoTitle)).setText(auction.getTitle());
        ((TextView) view.findViewById(R.id.roomInfoDetails)).setText(getString(R.string.room_info_details,
                auction.getAuctionCode(), auction.getLocationName(),
                DateFormat.getDateTimeInstance().format(auction.getStartTime()), auction.getTruncatedDescription()));
        lotTitles = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.roomInfoLots)).setAdapter(lotTitles);

        lotsUrl = AuctionsApiURLs.getAuctionLotsUrl(auction.getId());
        EventBus.getDefault().register(this);
        BaseApplication.get(getActivity()).getLotController()
                .loadAuctionLots(lotsUrl, AuthController.getInstance().isRegistered());
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Auction Room Info";
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        if (!lotsUrl.equals(event.key)) {
            return;
        }
        for (AuctionLotSummaryEntry lot : event.lots) {
            lotTitles.add(getString(R.string.room_lot, lot.getLotIdentity(), lot.getTitle()));
        }
    }
}
