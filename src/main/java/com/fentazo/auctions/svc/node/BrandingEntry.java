/*
 * Holds a branding revision and its update time, both as strings. They are parceled as two
 * strings, written and read in the same order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class BrandingEntry implements Parcelable {
    private String revision;
    private String updated_at;

    /**
     * The only constructor reads from a Parcel. It must read revision and then updated_at, the
     * order writeToParcel writes them.
     */
    protected BrandingEntry(Parcel in) {
        this.revision = in.readString();
        this.updated_at = in.readString();
    }


    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Android uses this to rebuild an entry through the Parcel constructor, or to size an array of
     * entries.
     */
    public static final Creator<BrandingEntry> CREATOR = new Creator<BrandingEntry>() {
        @Override
        public BrandingEntry createFromParcel(Parcel in) {
            return new BrandingEntry(in);
        }

        @Override
        public BrandingEntry[] newArray(int size) {
            return new BrandingEntry[size];
        }
    };


    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.revision);
        dest.writeString(this.updated_at);
    }
}
