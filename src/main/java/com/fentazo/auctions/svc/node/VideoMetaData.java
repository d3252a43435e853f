/*
 * Has no fields, yet goes through every Parcelable step, so it can travel in a Parcel next to the
 * join-room data.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video stream of a live room (JSON key "video"); it travels with the join-room payload.
 */
public class VideoMetaData implements Parcelable {

    public VideoMetaData() {}

    /**
     * Reads nothing, just as writeToParcel writes nothing; a field added later has to be written
     * and read in both, in the same order.
     */
    protected VideoMetaData(Parcel in) {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoMetaData> CREATOR = new Creator<VideoMetaData>() {
        @Override
        public VideoMetaData createFromParcel(Parcel in) {
            return new VideoMetaData(in);
        }

        @Override
        public VideoMetaData[] newArray(int size) {
            return new VideoMetaData[size];
        }
    };
}
