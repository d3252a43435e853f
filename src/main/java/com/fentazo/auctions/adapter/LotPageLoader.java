/*
 * Sits between a lot list and LotController: page requests become lots URLs remembered with their
 * offset, and each LotQueryResponseEvent whose key is such a URL is written into the list at that
 * offset. Exactly one of listAdapter and pagedAdapter is set, by the constructor used, and every
 * event method branches on pagedAdapter. The constructor registers on the EventBus, so release()
 * must be called once per loader.
 */
package com.fentazo.auctions.adapter;

import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.smartrecyclerview.PaginatedLotAdapter;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins a paged lot list to the lots query. The page the list asks for (LotListAdapter's
 * PageLoadListener, PaginatedLotAdapter's PageRequestListener) is loaded through
 * LotController.loadAuctionLots, as the lots URL with that page's page_token (the offset of its
 * first lot) and page_size; the answer takes the place of the list's placeholder rows from that
 * offset on. A watch or unwatch the server confirmed is shown on the lot's row.
 * The host makes the placeholders (one per lot of the auction) and calls release() when done.
 */
public class LotPageLoader implements LotListAdapter.PageLoadListener, PaginatedLotAdapter.PageRequestListener {

    private final String lotsUrl;
    private LotListAdapter listAdapter;
    private PaginatedLotAdapter pagedAdapter;
    /** Page URLs asked for, with the offset each answer goes to. */
    private final Map<String, Integer> offsets = new HashMap<String, Integer>();

    /** Takes the list adapter's page requests itself. */
    public LotPageLoader(String lotsUrl, LotListAdapter adapter) {
        this.lotsUrl = lotsUrl;
        listAdapter = adapter;
        // Assigning pageListener directly means one loader per list adapter; a later loader
        // replaces this one as the listener.
        adapter.pageListener = this;
        EventBus.getDefault().register(this);
    }

    /** For a PaginationController's adapter: the host passes the loader to the controller's setPageListener. */
    public LotPageLoader(String lotsUrl, PaginatedLotAdapter adapter) {
        this.lotsUrl = lotsUrl;
        pagedAdapter = adapter;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPageLoad(int offset) {
        load(offset, listAdapter.pageSize);
    }

    @Override
    public void onPageRequested(int page, int count, int pageSize) {
        // Page 2 with pageSize 20 asks from offset 40, with count as page_size.
        load(page * pageSize, count);
    }

    private void load(int offset, int count) {
        String url = new AuctionsApiUrlParamBuilder(lotsUrl).addParameter("page_token", String.valueOf(offset))
                .addParameter("page_size", String.valueOf(count)).build();
        // The full URL is the key the answer's event carries; asking for the same page twice
        // before an answer leaves one entry, which the first answer uses up.
        offsets.put(url, offset);
        BaseApplication.getAppInstance().getLotController().loadAuctionLots(url, AuthController.getInstance().isRegistered());
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        // Removing the entry makes each request answered once; answers for URLs this loader never
        // built, or already answered, stop here.
        Integer offset = offsets.remove(event.key);
        if (offset == null) {
            return;
        }
        List<AuctionLotSummaryEntry> lots = new ArrayList<AuctionLotSummaryEntry>(event.lots);
        if (pagedAdapter != null) {
            pagedAdapter.replaceEntries(lots, offset);
            return;
        }
        for (int i = 0; i < lots.size(); i++) {
            // Placeholders from offset on are overwritten in place; the list must already hold
            // offset + lots.size() entries, or set throws IndexOutOfBoundsException.
            listAdapter.entries.set(offset + i, lots.get(i));
        }
        listAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(WatchItemSuccessEvent event) {
        // The lot object the event carries is changed in place and then the adapter redraws, with
        // no lookup by position.
        event.lotSummary.setWatched(event.watching);
        if (pagedAdapter != null) {
            pagedAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }
}
