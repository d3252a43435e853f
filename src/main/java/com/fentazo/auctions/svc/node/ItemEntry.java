/*
 * Base record for a listed item that holds its row id, its own URL and a detail URL, and moves all
 * three through an Android parcel.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemEntry implements Parcelable {

	/**
	 * These fields are protected so that subclasses such as LiveBidEntry and EitherOrEntry read
	 * and write them directly.
	 */
	protected String row_id;
	protected  String self_url;
	protected String detail_url;
	
	public ItemEntry() {}
	
	/**
	 * Fields are read in the order writeToParcel writes them. A subclass that calls super(in) must
	 * call super.writeToParcel first, so that its own fields follow these three.
	 */
	public ItemEntry( Parcel in)
	{
		super();
		row_id= in.readString();
		self_url = in.readString();
		detail_url = in.readString();
	}

	/***
	 * method to write parcelable data
	 * @param	dest
	 * @param	flags
	 */	
	public void writeToParcel(Parcel dest, int flags) 
	{
        dest.writeString(row_id);
		dest.writeString(self_url);
		dest.writeString(detail_url);	
    }

	public static final Parcelable.Creator<ItemEntry> CREATOR = new Parcelable.Creator<ItemEntry>() {
        public ItemEntry createFromParcel(Parcel in) {
            return new ItemEntry(in);
        }

        public ItemEntry[] newArray(int size) {
            return new ItemEntry[size];
        }
    };

    public void setId(String id) {
        this.row_id = id;
    }

    public String getId() {
        return row_id;
    }

    /**
     * Get the url to self
     * @return
     */
	public String getSelfUrl()
	{
		return self_url;
	}
	
	public String getDetailUrl() {
		return detail_url;
	}
	
	public void setDetailUrl(String url) {
		detail_url = url;
	}

	/*
	 * 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
