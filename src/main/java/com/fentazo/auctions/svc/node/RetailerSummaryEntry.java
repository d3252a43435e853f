/*
 * Holds a retailer's profile: id, self link, display name and contact details, all as strings. The
 * fields move through a Parcel in declaration order. Identity rests on row_id alone, and equals
 * and hashCode agree, so entries can serve as map or set keys.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RetailerSummaryEntry encapsulates a retailer profile summary record.
 */

public class RetailerSummaryEntry implements Parcelable
{
    protected String  row_id;
    protected String  self_url;
    
    protected String  display_name;
    protected String  phone_number;
    protected String  email_address;
    protected String  website_url;
    protected String  facebook_page;

    /**
     * Reads the seven strings in the same order writeToParcel writes them; a change to one side
     * must be made on the other.
     */
    public RetailerSummaryEntry(Parcel p)
    {
        this.row_id                  = p.readString();
        this.self_url                = p.readString();
        this.display_name           = p.readString();
        this.phone_number            = p.readString();
        this.email_address           = p.readString();
        this.website_url             = p.readString();
        this.facebook_page              = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(self_url);
        dest.writeString(display_name);
        dest.writeString(phone_number);
        dest.writeString(email_address);
        dest.writeString(website_url);
        dest.writeString(facebook_page);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // DATA ACCESSORS

    public String getID() { return row_id; }

    /**
     * Equality rests on row_id alone. An entry with a null row_id equals only itself.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof RetailerSummaryEntry)
        {
            RetailerSummaryEntry dse = (RetailerSummaryEntry)o;
            // A non-null id compared with a null id on the other entry gives false, so the
            // comparison stays symmetric.
            if ((row_id != null) && (row_id.equals(dse.getID()))) return true;
            else return false;
        }
        return false;
    }

    /**
     * Example: row_id "7" hashes to 55, giving 272; a null row_id gives 217.
     */
    @Override
    public int hashCode()
    {
        // Hashes only row_id (0 for none), matching equals. The constant 217 shifts every hash
        // alike and does not affect collisions.
        return (row_id != null ? row_id.hashCode() : 0) + 217;
    }

    // DATA ACCESSORS

    public String getDisplayName()
    {
        // Getters return the stored strings unchanged, null included.
        return display_name;
    }
    
    public String getPhoneNumber()
    {
        return phone_number;
    }
    
    public String getEmailAddress()
    {
        return email_address;
    }
    
    public String getWebsiteUrl()
    {
        return website_url;
    }
    
    public String getFacebookPage()
    {
        return facebook_page;
    }
    
    /**
     * we need it for "readparcel"
     */
    public static final Parcelable.Creator<RetailerSummaryEntry> CREATOR = new Parcelable.Creator<RetailerSummaryEntry>()
    {
        @Override
        public RetailerSummaryEntry createFromParcel(Parcel p)
        {
            // Rebuilds an entry through the Parcel constructor, the only constructor this class
            // declares.
            return new RetailerSummaryEntry(p);
        }

        @Override
        public RetailerSummaryEntry[] newArray(int i)
        {
            return new RetailerSummaryEntry[i];
        }
    };
}
