/*
 * Lot data as the server sends it, with getters that combine fields. Prices come back as
 * CurrencyValue objects paired with the lot's currency_code, and the lot identity joins the number
 * and extension. The end time is parsed and compared with the clock. The fake flag marks
 * placeholder rows; it is transient and so not part of the serialised form. setWatched and
 * setBidEntry are the only mutators.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.ServerDateFormat;

import java.util.Date;

/**
 * Summary of one lot, as listed in an auction. A fake entry stands in for a row whose page has
 * not loaded yet.
 */
public class AuctionLotSummaryEntry extends ItemEntry {

    private AuctionSummaryEntry auction;
    private String lot_number;
    private String lot_number_extension;
    private String title;
    private String production_date_string;
    private String artist_name;
    private String thumbnail_url;
    private String truncated_description;
    private String starting_price;
    private String sold_price;
    private String estimate_low;
    private String estimate_high;
    private String current_bid;
    private String status;
    private String currency_code;
    private String extended_end_time;
    private String watch_url;
    private boolean is_watched;
    private AddressEntry address;
    private BidEntry _bidEntry;
    private transient boolean fake;

    public AuctionLotSummaryEntry() {}

    /**
     * Marks a placeholder whose other fields all stay null or false; the no-argument constructor
     * leaves fake false.
     */
    public AuctionLotSummaryEntry(boolean fake) {
        this.fake = fake;
    }

    public boolean isFake() {
        return fake;
    }

    public AuctionSummaryEntry getAuction() {
        return auction;
    }

    /**
     * Lot number with its extension, for example "12" and "A" give "12A"; null without a number.
     */
    public String getLotIdentity() {
        if (lot_number == null) {
            return null;
        }
        // A null extension gives the bare number, e.g. "12". An empty extension also gives "12".
        return lot_number_extension != null ? lot_number + lot_number_extension : lot_number;
    }

    public String getTitle() {
        return title;
    }

    public String getProductionDateString() {
        return production_date_string;
    }

    public String getArtistName() {
        return artist_name;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public String getTruncatedDescription() {
        return truncated_description;
    }

    public String getStartingPrice() {
        return starting_price;
    }

    public CurrencyValue getSoldPrice() {
        // Each call builds a new CurrencyValue from the raw string and the shared currency code;
        // nothing is cached.
        return new CurrencyValue(sold_price, currency_code);
    }

    public CurrencyValue getEstimateLow() {
        return new CurrencyValue(estimate_low, currency_code);
    }

    public CurrencyValue getEstimateHigh() {
        return new CurrencyValue(estimate_high, currency_code);
    }

    /**
     * The price the lot stands at, null before its first bid.
     */
    public CurrencyValue getCurrentBid() {
        return new CurrencyValue(current_bid, currency_code);
    }

    /**
     * The lot's state as the server names it ("active", "sold", "reserve_not_met", "expired").
     */
    public String getStatus() {
        return status;
    }

    public boolean hasExtendedTime() {
        // Only checks presence; any non-null string counts, even an empty one.
        return extended_end_time != null;
    }

    /**
     * The lot's own end time in a timed auction; needs hasExtendedTime().
     */
    public Date getExtendedEndTime() {
        // A new ServerDateFormat is made on every call, so callers that need the date repeatedly
        // should keep the result.
        return new ServerDateFormat().parse(extended_end_time);
    }

    /**
     * Milliseconds until the lot's end time, negative once it has passed.
     */
    public long getTimeLeftInMillis() {
        // Example: an end time 90 000 ms after now gives 90000. The value comes from
        // getExtendedEndTime, so it needs hasExtendedTime() as well.
        return getExtendedEndTime().getTime() - new Date().getTime();
    }

    public String getWatchUrl() {
        return watch_url;
    }

    public boolean isWatched() {
        return is_watched;
    }

    public void setWatched(boolean watched) {
        // Changes only this local object, for instance after a watch request; nothing is sent to
        // the server here.
        this.is_watched = watched;
    }

    public AddressEntry getAddress() {
        return address;
    }

    /**
     * The user's own bid on this lot, attached after loading.
     */
    public void setBidEntry(BidEntry bidEntry) {
        this._bidEntry = bidEntry;
    }
}
