/*
 * A user record from the real-time feed: ItemEntry data plus a customer id, a role, and auction
 * registrations held both as an array and as a single entry. It travels through a Parcel, with the
 * ItemEntry part written and read first.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class RTUser extends ItemEntry implements Parcelable { //"user_obj": {
	
	private String customer_id; //14,
	private RegistrationEntry[] auction_registrations;
	private RegistrationEntry auction_registration;
	private String role; //"regular,admin"
	

	public String getCustomerId() {
		return customer_id;
	}

	public String getRole() {
		return role;
	}

	public RegistrationEntry[] getAuctionRegistrations() {
		return auction_registrations;
	}

	public RegistrationEntry getAuctionRegistration() {
		return auction_registration;
	}

	protected RTUser(Parcel p)
    {
    	// The superclass reads its fields first, matching the super.writeToParcel call that opens
    	// writeToParcel.
    	super(p);
    	
        customer_id = p.readString();
        role = p.readString();
        // This order differs from the field declarations but matches writeToParcel; a null array
        // written by writeTypedArray comes back as null.
        auction_registrations = p.createTypedArray(RegistrationEntry.CREATOR);
        auction_registration = p.readParcelable(RegistrationEntry.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	super.writeToParcel(dest, flags);
    	
    	dest.writeString(customer_id);
    	dest.writeString(role);
    	dest.writeTypedArray(auction_registrations, flags);
    	dest.writeParcelable(auction_registration, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public static final Parcelable.Creator<RTUser> CREATOR = new Parcelable.Creator<RTUser>()
    {
        @Override
        public RTUser createFromParcel(Parcel p)
        {
            return new RTUser(p);
        }

        @Override
        public RTUser[] newArray(int i)
        {
            return new RTUser[i];
        }
    };
	
}
