/*
 * Holds a set of image frames along with a view index and a caption, and carries them through an
 * Android parcel in a fixed order: index, caption, frames.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class Lot360ImagesRecord implements Parcelable 
{	
	/**
	 * view_index is parceled in both directions but has no getter in this class.
	 */
	private int view_index;

	private String caption;
	
	/**
	 * getFrames hands back this same array, not a copy, so changes made by a caller show up here.
	 */
	private String[] frames;
	
	
	/**
	 * Parcel constructor
	 * @param in
	 */
	protected Lot360ImagesRecord(Parcel in)
	{
		super();
		view_index = in.readInt();
		caption = in.readString();
		// createStringArray returns null when a null array was written, so getFrames can return
		// null after a round trip.
		frames = in.createStringArray();
	}

	/**
	 * 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(view_index);
		dest.writeString(caption);
		dest.writeStringArray(frames);
	}

	/**
	 * new instance creator
	 */
	public static final Parcelable.Creator<Lot360ImagesRecord> CREATOR = new Parcelable.Creator<Lot360ImagesRecord>() 
	{
        public Lot360ImagesRecord createFromParcel(Parcel in) 
        {
			return new Lot360ImagesRecord(in);
        }
        
        public Lot360ImagesRecord[] newArray(int size) 
        {
        	return new Lot360ImagesRecord[size];
        }
    };

    public String getCaption() 
    {
    	return caption;
	}

	public String[] getFrames() 
    {
		return frames;
	}
}
