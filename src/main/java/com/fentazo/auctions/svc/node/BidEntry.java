/*
 * Represents one bid on an auction lot, either read from the server or built by the app before
 * sending. It is parceled after the ItemEntry fields. getAsTypedInput turns its set fields into a
 * JSON request body for OkHttp. The maximum bid goes into one of two fields, chosen by whether the
 * auction uses percentage bidding. The nested BidComparator orders bids by group id.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Comparator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BidEntry extends ItemEntry implements Parcelable {

    private boolean confirmed;
    private boolean plus_one;
    private String auction_id;
    private String lot_id;
    private String auction_lot_id;
    private String registration_id;
    private String max_bid;
    private String max_bid_percentage;
    private String group_id;
    private String amount;
    private String currency_code;
    private String type;

    /**
     * A new bid starts out confirmed until setConfirmed changes it.
     */
    public BidEntry() {
        this.confirmed = true;
    }

    /**
     * The reads follow the write order in writeToParcel, after super(in). confirmed is set again
     * from the parcel's byte.
     */
    protected BidEntry(Parcel in) {
        super(in);
        confirmed = true;
        auction_id = in.readString();
        lot_id = in.readString();
        auction_lot_id = in.readString();
        registration_id = in.readString();
        max_bid = in.readString();
        max_bid_percentage = in.readString();
        group_id = in.readString();
        confirmed = in.readByte() != 0;
        plus_one = in.readByte() != 0;
        amount = in.readString();
        currency_code = in.readString();
        type = in.readString();
    }

    public String getLotId() {
        return lot_id;
    }

    public String getRegistrationId() {
        return registration_id;
    }

    /**
     * Callers pass the auction's percentage flag, such as AuctionSummaryEntry.isPercentageBidding.
     * The same flag must be used in setMaxBid, or the value is read from the other field.
     */
    public String getMaxBid(boolean isPercentageBidding) {
        if (isPercentageBidding)
            return max_bid_percentage;
        return max_bid;
    }

    public void setMaxBid(boolean isPercentageBidding, String maxBid) {
        if (isPercentageBidding) {
            max_bid_percentage = maxBid;
        } else {
            max_bid = maxBid;
        }
    }

    /**
     * Uses only the absolute max_bid, never the percentage. Returns null if the amount or the
     * currency code is missing.
     */
    public CurrencyValue getMaxBidCurrencyValue() {
        if (max_bid == null || currency_code == null) {
            return null;
        }
        return new CurrencyValue(max_bid, currency_code);
    }

    public void setAuctionLotId(String auctionLotId) {
        auction_lot_id = auctionLotId;
    }

    public void setRegistrationId(String regId) {
        registration_id = regId;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(auction_id);
        dest.writeString(lot_id);
        dest.writeString(auction_lot_id);
        dest.writeString(registration_id);
        dest.writeString(max_bid);
        dest.writeString(max_bid_percentage);
        dest.writeString(group_id);
        dest.writeByte((byte) (confirmed ? 1 : 0));
        dest.writeByte((byte) (plus_one ? 1 : 0));
        dest.writeString(amount);
        dest.writeString(currency_code);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BidEntry> CREATOR = new Creator<BidEntry>() {
        @Override
        public BidEntry createFromParcel(Parcel in) {
            return new BidEntry(in);
        }

        @Override
        public BidEntry[] newArray(int size) {
            return new BidEntry[size];
        }
    };

    public String getAuctionId() {
        return auction_id;
    }

    public void setAuctionId(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isPlusOne() {
        return plus_one;
    }

    public String getAuctionLotId() {
        return auction_lot_id;
    }

    /**
     * Sends the JSON form of this bid with an application/json media type.
     */
    public RequestBody getAsTypedInput() {
        return RequestBody.create(MediaType.parse("application/json"), getAsJsonObject().toString());
    }

    /**
     * Fields that are null are left out, except group_id, confirmed and plus_one, which are always
     * added. group_id goes out as JSON null when it is unset.
     */
    private JsonObject getAsJsonObject(){
        JsonObject jsonObject = new JsonObject();
        if(auction_id != null){
            jsonObject.addProperty("auction_id", this.auction_id);
        }
        if(lot_id != null){
            jsonObject.addProperty("lot_id", this.lot_id);
        }
        if(registration_id != null){
            jsonObject.addProperty("registration_id", this.registration_id);
        }
        if(max_bid != null){
            jsonObject.addProperty("max_bid", this.max_bid);
        }
        if(max_bid_percentage != null){
            jsonObject.addProperty("max_bid_percentage", this.max_bid_percentage);
        }
        jsonObject.addProperty("group_id", this.group_id);
        jsonObject.addProperty("confirmed", this.confirmed);
        jsonObject.addProperty("plus_one", this.plus_one);
        if(amount != null) {
            jsonObject.addProperty("amount", this.amount);
        }
        if(currency_code != null){
            jsonObject.addProperty("currency_code", this.currency_code);
        }

        if(type != null){
            jsonObject.addProperty("type", this.type);
        }
        return jsonObject;
    }

    /**
     * Stores the bid id in the row_id field inherited from ItemEntry.
     */
    @Override
    public void setId(String bidId) {
        row_id = bidId;
    }

    /**
     * Bid types are matched as exact strings: "proxy" here, "timed" and "absentee" below.
     */
    public boolean isProxyBid() {
        return "proxy".equals(type);
    }
    
    public boolean isTimedBid() {
        return "timed".equals(type);
    }

    public boolean isAbsenteeBid() {
        return "absentee".equals(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Bids with no group id, whether null or empty, sort before bids with one, and two such bids
     * compare equal. Other bids are ordered by group id, ignoring case. Example: "", "b", "A"
     * sorts to "", "A", "b".
     */
    public static class BidComparator implements Comparator<BidEntry> {
        @Override
        public int compare(BidEntry lhs, BidEntry rhs) {

            if (TextUtils.isEmpty(lhs.getGroupId()) && TextUtils.isEmpty(rhs.getGroupId()))
                return 0;

            else if (TextUtils.isEmpty(lhs.getGroupId()) && !TextUtils.isEmpty(rhs.getGroupId()))
                return -1;

            else if (!TextUtils.isEmpty(lhs.getGroupId()) && TextUtils.isEmpty(rhs.getGroupId()))
                return 1;

            return lhs.getGroupId().compareToIgnoreCase(rhs.getGroupId());

        }
    }
}
