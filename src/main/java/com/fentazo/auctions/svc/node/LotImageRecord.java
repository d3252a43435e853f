/*
 * Describes one lot image by its index, its caption, a thumbnail URL and a detail URL. Once built
 * it has no setters, and it passes through an Android parcel in a fixed field order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public final class LotImageRecord implements Parcelable
{
	private int index;
    private String caption;
    private String thumbnail_url;
    private String detail_url;
    
    /**
     * Values are stored as given, with no checks, so null captions or URLs pass straight through
     * to the getters.
     */
    public LotImageRecord(int index, String caption, String thumbnail_url,
            String detail_url)
    {
        this.index = index;
        this.caption = caption;
        this.thumbnail_url = thumbnail_url;
        this.detail_url = detail_url;
    }
    
    public LotImageRecord(Parcel in)
    {
        super();
        // Reads in the same order writeToParcel writes: index, caption, thumbnail URL, then detail
        // URL.
        index = in.readInt();
        caption = in.readString();
        thumbnail_url = in.readString();
        detail_url = in.readString();
    }
    
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeString(caption);
        out.writeString(thumbnail_url);
        out.writeString(detail_url);
    }
    
    public static final Parcelable.Creator<LotImageRecord> CREATOR = new Parcelable.Creator<LotImageRecord>() {
        public LotImageRecord createFromParcel(Parcel in) {
            return new LotImageRecord(in);
        }

        public LotImageRecord[] newArray(int size) {
            return new LotImageRecord[size];
        }
    };
    
    public final int getIndex() {
        return index;
    }
    
    public final String getCaption() {
        return caption;
    }
    
    public final String getThumbnailUrl() {
        return thumbnail_url;
    }
    
    public final String getDetailUrl() {
        return detail_url;
    }
    
    public final int describeContents() {
        return 0;
    }
    
    public final String toString() {
        // Starts from Object's default text of class name and hash, then appends the caption and
        // both URLs. The index is not included.
        String toString = "[" + super.toString();
        toString+=" caption="+this.caption+" thumbnail_url="+this.thumbnail_url+" detail_url="+this.detail_url;
        return toString;
    }
}
