/*
 * Extends the item record with a pending flag, a token and a type, and adds them to the parcel
 * after the three inherited fields.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveBidEntry extends ItemEntry implements Parcelable {

	private boolean pending;
	private String token;
	private String type;

	public LiveBidEntry() {}

	/**
	 * Returns the pending flag as it stands and looks at no other state.
	 */
	public boolean isManualBiddingAllowed() {
		return pending;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getType() {
		return type;
	}

	protected LiveBidEntry(Parcel in)
	{
		// The inherited fields must be read first, because writeToParcel calls super.writeToParcel
		// before writing its own fields.
		super(in);
		pending = in.readByte() == 1;
		token = in.readString();
		type = in.readString();
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(pending ? 1 : 0);
		dest.writeString(token);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<LiveBidEntry> CREATOR = new Parcelable.Creator<LiveBidEntry>() {
        public LiveBidEntry createFromParcel(Parcel in) {
            return new LiveBidEntry(in);
        }

        public LiveBidEntry[] newArray(int size) {
            return new LiveBidEntry[size];
        }
    };
}
