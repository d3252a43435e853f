package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.ServerDateFormat;

import java.util.Date;

/**
 * OfferSummaryEntry encapsulates an offer summary record.
 */

public class OfferSummaryEntry implements Parcelable
{
    protected RetailerSummaryEntry retailer;
    protected String  row_id;
    protected String  self_url;
    protected String  detail_url;
    protected String  offer_title;
    protected String  offer_original_price;
    protected String  offer_purchase_price;
    protected String  offer_start_time;
    protected int  inventory_remaining;

    protected OfferSummaryEntry()
    {
    }


    /**
     * Fields are read in exactly the order writeToParcel writes them, so any field added or moved
     * has to change in both places at once.
     */
    public OfferSummaryEntry(Parcel p)
    {
        this.row_id         = p.readString();
        this.self_url       = p.readString();
        this.detail_url     = p.readString();
        this.offer_title    = p.readString();
        this.offer_original_price    = p.readString();
        this.offer_purchase_price    = p.readString();
        this.offer_start_time        = p.readString();
        this.inventory_remaining     = p.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(self_url);
        dest.writeString(detail_url);
        dest.writeString(offer_title);
        dest.writeString(offer_original_price);
        dest.writeString(offer_purchase_price);
        dest.writeString(offer_start_time);
        dest.writeInt(inventory_remaining);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // DATA ACCESSORS

    public String getID() { return row_id; }

    /**
     * Two entries are equal only when this row_id is non-null and matches the other entry's ID. An
     * entry with a null row_id equals only itself.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof OfferSummaryEntry)
        {
            OfferSummaryEntry dse = (OfferSummaryEntry)o;
            if ((row_id != null) && (row_id.equals(dse.getID()))) return true;
            else return false;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash comes from row_id alone (0 for none), which keeps it consistent with equals. The
        // added 124 * 3 = 372 shifts every hash by the same amount and does not change which
        // entries collide.
        return (row_id != null ? row_id.hashCode() : 0) + 124 * 3;
    }

    // DATA ACCESSORS
    public String getDetailUrl()
    {
        // Falls back to self_url when no detail URL was sent.
        if (detail_url != null) return detail_url;
        return self_url;
    }

    public String getTitle()
    {
        return offer_title;
    }

    public int getInventoryRemaining() { return inventory_remaining; }

    public String getStartTimeString()
    {
        return offer_start_time;
    }

    public Date getStartTime()
    {
        return new ServerDateFormat().parse(offer_start_time);
    }

    public String getPurchasePrice()
    {
        return  offer_purchase_price;
    }

    public String getOriginalPrice() { return offer_original_price; }

    /**
     * we need it for "readparcel"
     */
    public static final Parcelable.Creator<OfferSummaryEntry> CREATOR = new Parcelable.Creator<OfferSummaryEntry>()
    {
        @Override
        public OfferSummaryEntry createFromParcel(Parcel p)
        {
            return new OfferSummaryEntry(p);
        }

        @Override
        public OfferSummaryEntry[] newArray(int i)
        {
            return new OfferSummaryEntry[i];
        }
    };
}
