/*
 * Holds a LocalConsignmentImagesDelegate and is Parcelable, so it can travel in a Bundle or
 * Parcel; the parcel holds only that delegate.
 */
package com.fentazo.auctions.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.ConsignmentRecord;

/**
 * A consignment being entered, page by page: the local photos (with the ids the server gave
 * them) and, from them, the record sent to the server.
 */
public class ConsignmentRecordWrapper implements Parcelable {

    private final LocalConsignmentImagesDelegate mImages;

    public ConsignmentRecordWrapper() {
        mImages = new LocalConsignmentImagesDelegate();
    }

    private ConsignmentRecordWrapper(Parcel in) {
        // Reads back the one value writeToParcel wrote, passing the delegate's own class loader so
        // its class can be found when unparcelling.
        mImages = in.readParcelable(LocalConsignmentImagesDelegate.class.getClassLoader());
    }

    public LocalConsignmentImagesDelegate getImages() {
        return mImages;
    }

    /** The record the server gets: the ids of the uploaded photos. */
    public ConsignmentRecord getRecord() {
        // Built anew on every call from the delegate's ids at that moment; later uploads don't
        // change a record already taken.
        return new ConsignmentRecord(mImages.getImageIds());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mImages, flags);
    }

    public static final Creator<ConsignmentRecordWrapper> CREATOR = new Creator<ConsignmentRecordWrapper>() {
        @Override
        public ConsignmentRecordWrapper createFromParcel(Parcel in) {
            return new ConsignmentRecordWrapper(in);
        }

        @Override
        public ConsignmentRecordWrapper[] newArray(int size) {
            return new ConsignmentRecordWrapper[size];
        }
    };
}
