/*
 * Models a customer's registration for one auction: approval timestamps, paddle, spending cap,
 * absentee limits, customer details, shipping method, and the bids placed as ordinary and live
 * bids. It moves through a Parcel after its ItemEntry part. It can count its bids in several ways
 * and reduce its two timestamps to an approval state. It also becomes a JSON request body through
 * Gson, with the shipping method added explicitly only when the build rules enable shipping
 * options.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.util.DefaultBuildRules;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * RegistrationEntry encapsulates data for an auction registration.
 */
public class RegistrationEntry extends ItemEntry implements Parcelable
{
    private String customer_id;
    private String auction_id;
    private EitherOrEntry either_or;
    private BidEntry[] bids;
    private BidEntry[] live_bids;
    private boolean approved;
    private String reviewed_at;
    private String approved_at;
    private int absentee_max_price;
    private int absentee_max_count;
    private String max_spendable;
    private String paddle;
    private String account_uuid;
    private CustomerDetailRecord customer;
    private String shipping_method = null;

    public RegistrationEntry()
    {
    }

    /**
     * Reads fields in the order writeToParcel writes them, after the ItemEntry fields; approved
     * comes back from a single byte, where nonzero means true.
     */
    protected RegistrationEntry(Parcel in)
    {
        super(in);
        customer_id = in.readString();
        auction_id = in.readString();
        paddle = in.readString();
        approved = in.readByte() != 0;
        reviewed_at = in.readString();
        approved_at = in.readString();
        absentee_max_price = in.readInt();
        absentee_max_count = in.readInt();
        account_uuid = in.readString();
        either_or = in.readParcelable(EitherOrEntry.class.getClassLoader());
        bids = in.createTypedArray(BidEntry.CREATOR);
        live_bids = in.createTypedArray(BidEntry.CREATOR);
        max_spendable = in.readString();
        customer = in.readParcelable(CustomerDetailRecord.class.getClassLoader());
        shipping_method = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(customer_id);
        dest.writeString(auction_id);
        dest.writeString(paddle);
        // Booleans go out as one byte, 1 or 0, which the readByte test in the Parcel constructor
        // reads back.
        dest.writeByte((byte) (approved ? 1 : 0));
        dest.writeString(reviewed_at);
        dest.writeString(approved_at);
        dest.writeInt(absentee_max_price);
        dest.writeInt(absentee_max_count);
        dest.writeString(account_uuid);
        dest.writeParcelable(either_or, flags);
        dest.writeTypedArray(bids, flags);
        dest.writeTypedArray(live_bids, flags);
        dest.writeString(max_spendable);
        dest.writeParcelable(customer, flags);
        dest.writeString(shipping_method);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /*****************
     * DATA ACCESSORS
     *****************/

    public String getAuctionId() {
        return auction_id;
    }

    public void setAuctionId(String auction_id) {
        this.auction_id = auction_id;
    }

    public BidEntry[] getBids() {
        return bids;
    }

    public void setBids(BidEntry[] bids) {
        this.bids = bids;
    }

    public int getBidsCount()
    {
        return getAllBidsCount();
    }

    /**
     * Merges bids and live_bids, then keeps the first entry seen for each auction lot id, so the
     * result is the number of distinct lots. Example: bids on lots A and B plus live bids on A and
     * C gives 3. A null lot id is a valid HashMap key and counts as one lot.
     */
    public int getAllBidsCount()
    {
        List<BidEntry> bidEntries = new ArrayList<>();
        if (bids != null) {
            bidEntries.addAll(Arrays.asList(bids));
        }

        if (live_bids != null) {
            bidEntries.addAll(Arrays.asList(live_bids));
        }

        Map<String, BidEntry> bidsMap = new HashMap<>();
        // One lot counts as one bid.
        for (BidEntry bidEntry : bidEntries)
        {
            if(!bidsMap.containsKey(bidEntry.getAuctionLotId())) {
                bidsMap.put(bidEntry.getAuctionLotId(), bidEntry);
            }
        }
        return bidsMap.size();
    }

    public BidEntry[] getLiveBids() {
        return live_bids;
    }

    public void setLiveBids(BidEntry[] live_bids) {
        this.live_bids = live_bids;
    }

    public EitherOrEntry getEitherOr()
    {
        return either_or;
    }

    /**
     * Counts the groups held by the either_or record.
     */
    public int getGroupsCount()
    {
        return this.either_or.getGroups().length;
    }

    /**
     * Bids which are not in group.
     */
    public int getSingleBidsCount()
    {
        // Only ordinary bids are counted and live_bids are ignored; a bid counts when its group id
        // is null or empty.
        BidEntry[] bids = this.bids;
        int result = 0;
        // No bids array counts as no bids, as in getAllBidsCount.
        if (bids == null) {
            return result;
        }

        for(BidEntry bidEntry : bids)
        {
            if(TextUtils.isEmpty(bidEntry.getGroupId()))
            {
                result++;
            }
        }
        return result;
    }

    public String getPaddle() {
        return paddle;
    }

    public enum PendingRegistrationState {
        APPROVED,
        PENDING,
        DECLINED,
        NONE
    }

    /**
     * The checks run in this order, so a set approved_at means APPROVED whatever reviewed_at
     * holds. With approved_at null, a null reviewed_at means PENDING and a set one means DECLINED.
     * The approved boolean plays no part.
     */
    public PendingRegistrationState getPendingRegistrationState() {
        if (isApproved()) {
            return PendingRegistrationState.APPROVED;
        }

        if (isPending()) {
            return PendingRegistrationState.PENDING;
        }

        if (isDeclined()) {
            return PendingRegistrationState.DECLINED;
        }

        return PendingRegistrationState.NONE;
    }

    private boolean isApproved() {
        return approved_at != null;
    }

    private boolean isPending() {
        return approved_at == null && reviewed_at == null;
    }

    private boolean isDeclined() {
        return approved_at == null && reviewed_at != null;
    }

    public String getMaxSpendable()
    {
        return max_spendable;
    }

    public CustomerDetailRecord getCustomer() {
        return customer;
    }

    public String getApprovedAt() {
        return approved_at;
    }

    /**
     * Lets Parcel rebuild entries, including the typed arrays and single entries that RTUser
     * reads.
     */
    public static final Parcelable.Creator<RegistrationEntry> CREATOR = new Parcelable.Creator<RegistrationEntry>()
    {
        @Override
        public RegistrationEntry createFromParcel(Parcel p)
        {
            return new RegistrationEntry(p);
        }

        @Override
        public RegistrationEntry[] newArray(int i)
        {
            return new RegistrationEntry[i];
        }
    };

    public String getShippingMethod() {
        return shipping_method;
    }

    public void setShippingMethod(String shipping_method) {
        this.shipping_method = shipping_method;
    }

    public RequestBody getAsTypedInput() {

        // Wraps the JSON text from getAsJsonObject as a request body with the application/json
        // media type.
        return RequestBody.create(MediaType.parse("application/json"), getAsJsonObject().toString());
    }

    public JsonObject getAsJsonObject() {

        // Gson serializes every non-transient field, including inherited ones, and by default
        // leaves out fields that are null.
        String jsonString = new Gson().toJson(this);

        JsonObject jsonObject = new JsonParser().parseString(jsonString).getAsJsonObject();

        // When the flag is on, shipping_method is set explicitly, replacing whatever Gson wrote;
        // when it is off, a non-null value still appears from the Gson step.
        if (DefaultBuildRules.getInstance().isShippingOptionsEnabled()) {

            jsonObject.addProperty("shipping_method", getShippingMethod());
        }

        return jsonObject;
    }
}
