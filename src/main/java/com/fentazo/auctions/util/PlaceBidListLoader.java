/*
 * Loads in the background the list of bid amounts a user can pick for a lot. It uses the auction's
 * bid table, or the tenant's table if the auction has none. The starting value and whether lower
 * bids are allowed depend on whether the auction is live. The last result is kept in mData:
 * starting delivers it at once and reloads only when content changed or nothing is cached.
 * Resetting drops it.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidTableEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.TenantEntry;

import java.util.ArrayList;
import java.util.List;

public class PlaceBidListLoader extends AsyncTaskLoader<List<String>> {

    private List<String> mData;
    private UserController mUserController;
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    private String mAbsenteeBid;
    private String mBaseBid;
    private boolean mIsProxyBid;

    /**
     * Only this constructor sets the proxy flag; the others leave it false.
     */
    public PlaceBidListLoader(Context context, UserController uController, AuctionLotSummaryEntry auctionLotSummaryEntry, String absenteeBid, String baseBid, boolean isProxyBid) {
        this(context, uController, auctionLotSummaryEntry, absenteeBid, baseBid);
        mIsProxyBid = isProxyBid;
    }

    public PlaceBidListLoader(Context context, UserController uController, AuctionLotSummaryEntry auctionLotSummaryEntry, String absenteeBid, String baseBid) {
        super(context);
        mUserController = uController;
        mAuctionLotSummaryEntry = auctionLotSummaryEntry;
        mAbsenteeBid = absenteeBid;
        mBaseBid = baseBid;
    }

    /**
     * This constructor leaves the lot null, so loadInBackground returns an empty list.
     */
    public PlaceBidListLoader(Context context) {
        super(context);
    }

    /**
     * Results arriving after reset are dropped. Otherwise they are cached so a later start can
     * deliver them again.
     */
    @Override public void deliverResult(List<String> data) {
        if (isReset()) {
            return;
        }

        this.mData = data;
        super.deliverResult(data);
    }

    @Override protected void onStartLoading() {

        if (null != mData) {
            deliverResult(mData);
        }

        // takeContentChanged also clears the changed flag, so one content change triggers one
        // reload.
        if (takeContentChanged() || null == mData) {
            forceLoad();
        }
    }

    @Override protected void onStopLoading() {
        cancelLoad();
    }

    @Override protected void onReset() {
        // Cancels any running load and drops the cache, so the next start loads again.
        super.onReset();
        onStopLoading();

        if (null != mData) {
            mData = null;
        }
    }

    @Override public List<String> loadInBackground() {

        if (mAuctionLotSummaryEntry == null) {
            return new ArrayList<>();
        }
        CustomerDetailRecord customerDetailRecord = mUserController.customerDetails;
        if (customerDetailRecord == null) {
            return new ArrayList<>();
        }
        TenantEntry tenantEntry = customerDetailRecord.getTenant();
        // The auction's own table takes precedence; the tenant table is only the fallback.
        BidTableEntry[] table = mAuctionLotSummaryEntry.getAuction().getBidTable();
        if (table == null) {
            table = tenantEntry.getBidTable();
        }

        if (table == null) {
            return new ArrayList<>();
        }

        String startBid;
        // Live auctions start the list from the absentee bid; other auctions start from the base
        // bid.
        if(mAuctionLotSummaryEntry.getAuction().isLiveAuction()){
            startBid = mAbsenteeBid;
        }else {
            startBid = mBaseBid;
        }

        // In a non-live auction lower bids are allowed only for proxy bids. In a live auction they
        // are also allowed when the build rules permit them.
        boolean allowLowerBids = mIsProxyBid;
        if(mAuctionLotSummaryEntry.getAuction().isLiveAuction()) {
            allowLowerBids = DefaultBuildRules.getInstance().isAllowingLowerBids() || allowLowerBids;
        }

        return BidTableEntryParserUtil.parseBidTableEntryArray(
                startBid, mAuctionLotSummaryEntry.getStartingPrice(), table,
                allowLowerBids, mAuctionLotSummaryEntry.getAuction().isLiveAuction());
    }
}
