/*
 * Runs the live room for one auction over two event buses: the default EventBus brings the join
 * answer and the lot list, and the application's live-sales bus brings connection and lot-state
 * messages. onCreateView sets up the views and the lots pager, registers on both buses and asks to
 * join. The join answer starts LiveAuctionService once, and later messages update the current lot,
 * asking price, high bid and status line. onDestroyView unregisters and posts a leave event. Bids
 * go out on the live bus for the lot last announced.
 */
package com.fentazo.auctions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.adapter.LiveSalesLotsAdapter;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The live room of the auction its activity was opened with (the intent's
 * HomeActivity.EXTRA_AUCTION): it joins the room, starts LiveAuctionService with the join
 * answer, shows the room as the live-sales events come and posts the user's bids.
 */
public class AuctionRoomFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = AuctionRoomFragment.class.getSimpleName();

    /**
     * Read from the activity's intent in onCreateView. Every price shown uses its currency code,
     * and the high bid also uses its percentage-bidding flag.
     */
    private AuctionSummaryEntry auction;
    /**
     * This auction's lots URL. It is the key that tells this auction's LotQueryResponseEvent apart
     * from other lot queries.
     */
    private String lotsUrl;
    /**
     * Lots by id in arrival order. showLot takes a key's position in this order as the pager page.
     */
    private final Map<String, AuctionLotSummaryEntry> lots = new LinkedHashMap<>();
    /**
     * Id of the lot last announced by a LotMessageEvent, and the lot that bids are posted for. It
     * is null until the first announcement.
     */
    private String currentLotId;
    /**
     * The user's id from the join answer. It is compared with the high bidder's id to pick the
     * text for the user's own high bid.
     */
    private String userId;
    /**
     * The join answer reaches this fragment on both buses, so this flag limits the service to a
     * single start.
     */
    private boolean serviceStarted;

    private TextView connectionView;
    private TextView lotView;
    private TextView askingView;
    private TextView highBidView;
    private TextView statusView;
    private EditText amountView;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_room, container, false);
        connectionView = (TextView) view.findViewById(R.id.roomConnection);
        lotView = (TextView) view.findViewById(R.id.roomLot);
        askingView = (TextView) view.findViewById(R.id.roomAsking);
        highBidView = (TextView) view.findViewById(R.id.roomHighBid);
        statusView = (TextView) view.findViewById(R.id.roomStatus);
        amountView = (EditText) view.findViewById(R.id.roomAmount);
        pager = (ViewPager) view.findViewById(R.id.roomLots);
        view.findViewById(R.id.roomBid).setOnClickListener(this);

        // The activity must have been started with HomeActivity.EXTRA_AUCTION. The auction's id
        // gives the lots URL used to filter lot results.
        auction = getActivity().getIntent().getParcelableExtra(HomeActivity.EXTRA_AUCTION);
        lotsUrl = AuctionsApiURLs.getAuctionLotsUrl(auction.getId());
        LiveSalesLotsAdapter adapter = LiveSalesLotsAdapter.createAdapterInstance(getChildFragmentManager(), auction, 0);
        pager.setAdapter(adapter);
        // Both subscribe before the lots are asked for; this fragment below the adapter's priority, so the
        // adapter's pages exist when this fragment turns to the lot.
        EventBus.getDefault().register(this, -1);
        adapter.loadLots();

        // Registering on the live bus before joinRoom means the handlers are in place when the
        // join's events arrive.
        BaseApplication app = BaseApplication.get(getActivity());
        app.getLiveSalesEventBus().register(this);
        app.getAuctionRoomController().joinRoom(app, auction);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus liveSales = BaseApplication.get(getActivity()).getLiveSalesEventBus();
        // Unregistering first keeps later room events away from the views being torn down.
        // LeaveRoomEvent then goes out on the live bus for its receiver.
        EventBus.getDefault().unregister(this);
        liveSales.unregister(this);
        liveSales.post(new LiveSales.LeaveRoomEvent());
        super.onDestroyView();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Auction Room";
    }

    @Override
    public void onClick(View v) {
        BigDecimal amount;
        // Text that BigDecimal cannot parse, such as an empty field or "12,50", is dropped without
        // a message; "12.50" becomes 12.50.
        try {
            amount = new BigDecimal(amountView.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        // The sending text stays until BidSentEvent or BidEventError replaces it.
        statusView.setText(R.string.room_bid_sending);
        // The service sends the bid for the lot on the block (BidRequest's lot_id).
        BaseApplication.get(getActivity()).getLiveSalesEventBus().post(new LiveSales.BidEvent(currentLotId, amount));
    }

    ///////////////////////  join (default bus)  ///////////////////////

    /**
     * JoinRoomJob's answer starts the service; the service posts the answer again on the live bus.
     */
    public void onEventMainThread(LiveSales.JoinRoomResponseEvent event) {
        // The user id is taken from every answer, including the repeated one, before the started
        // check returns.
        userId = event.response.getUserId();
        if (serviceStarted) {
            return;
        }
        serviceStarted = true;
        Intent intent = new Intent(getActivity(), LiveAuctionService.class);
        intent.putExtra(LiveAuctionService.EXTRA_AUCTION, auction);
        intent.putExtra(LiveAuctionService.EXTRA_JOIN_ROOM, event.response);
        getActivity().startService(intent);
    }

    public void onEventMainThread(LiveSales.JoinRoomErrorEvent event) {
        connectionView.setText(event.error.getMessage());
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        // Lot results for any other URL belong to other lists and are ignored.
        if (!lotsUrl.equals(event.key)) {
            return;
        }
        // Putting by id means a lot that comes again replaces its entry but keeps its first
        // position.
        for (AuctionLotSummaryEntry lot : event.lots) {
            lots.put(lot.getId(), lot);
        }
        // A lot may be announced before its lot arrives, so the current lot is shown again once
        // the list fills.
        showLot();
    }

    ///////////////////////  room (live-sales bus)  ///////////////////////

    public void onEventMainThread(LiveSales.ConnectionSuccess event) {
        connectionView.setText(R.string.room_connected);
    }

    public void onEventMainThread(LiveSales.ConnectionError event) {
        connectionView.setText(R.string.room_disconnected);
    }

    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        currentLotId = event.message.getId();
        // Clears the previous lot's announcement before the new lot is shown.
        statusView.setText(null);
        showLot();
        showState(event.message.getState());
    }

    /**
     * Every state change carries the asking price and the high bid; the subtypes below add their
     * announcement.
     */
    public void onEventMainThread(LiveSales.StateBaseEvent event) {
        showState(event.state);
    }

    public void onEventMainThread(LiveSales.LotResumedEvent event) {
        // Clears the paused text before the resumed state is shown.
        statusView.setText(null);
        showState(event.state);
    }

    public void onEventMainThread(LiveSales.FairWarningEvent event) {
        statusView.setText(R.string.room_fair_warning);
    }

    public void onEventMainThread(LiveSales.LastCallEvent event) {
        statusView.setText(R.string.room_last_call);
    }

    public void onEventMainThread(LiveSales.LotClosedEvent event) {
        statusView.setText(R.string.room_sold);
    }

    public void onEventMainThread(LiveSales.WonLotEvent event) {
        statusView.setText(R.string.room_won);
    }

    public void onEventMainThread(LiveSales.LotPassedEvent event) {
        statusView.setText(R.string.room_passed);
    }

    public void onEventMainThread(LiveSales.LotPausedEvent event) {
        statusView.setText(R.string.room_paused);
    }

    public void onEventMainThread(LiveSales.BidSentEvent event) {
        statusView.setText(R.string.room_bid_sent);
    }

    public void onEventMainThread(LiveSales.BidEventError event) {
        statusView.setText(event.error.getMessage());
    }

    private void showLot() {
        // Shows nothing until a lot has been announced and the lot list holds it.
        AuctionLotSummaryEntry lot = lots.get(currentLotId);
        if (lot != null) {
            lotView.setText(getString(R.string.room_lot, lot.getLotIdentity(), lot.getTitle()));
            // The page is the id's position in insertion order. For example, with lots a, b, c
            // inserted in that order and b on the block, the pager moves to page 1.
            pager.setCurrentItem(new ArrayList<>(lots.keySet()).indexOf(currentLotId));
        }
    }

    private void showState(RTState state) {
        // A null asking price leaves the previous asking text and the bid field as they were.
        if (state.getAskingPrice() != null) {
            String asking = state.getAskingPrice().toPlainString();
            askingView.setText(getString(R.string.room_asking, auction.getCurrencyCode(), asking));
            // Prefills the bid field with the asking price, replacing whatever the user had typed.
            amountView.setText(asking);
        }
        RTBid high = state.getHighBid();
        // No high bid, or one that is not active, shows the no-bids text.
        if (high == null || !high.isActive()) {
            highBidView.setText(R.string.room_no_bids);
            return;
        }
        // RTBid gives the amount according to the auction's percentage-bidding flag.
        BigDecimal amount = high.getAmount(auction.isPercentageBidding());
        // The text for the user's own bid is chosen only when the join answer's user id equals the
        // bidder's id. Before the join answer arrives, the plain text is always used.
        highBidView.setText(getString(userId != null && userId.equals(high.getUserId()) ? R.string.room_high_bid_yours
                : R.string.room_high_bid, auction.getCurrencyCode(), amount.toPlainString(), high.getPaddleNumber()));
    }
}
