/*
 * Parcelable item entry that adds an auction id, a commodity type, a measurement name and a spot
 * price, all held as strings, to the data ItemEntry carries. In the parcel, ItemEntry's own data
 * comes first and these four strings follow in a fixed order. The Parcel constructor and
 * writeToParcel must keep that order in step.
 */
package com.fentazo.auctions.svc;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.node.ItemEntry;

public final class Metal extends ItemEntry implements Parcelable {

    public static final Parcelable.Creator<Metal> CREATOR = new Parcelable.Creator() {

        @Override
        public final Metal[] newArray(int size) {
            return new Metal[size];
        }

        @Override
        public final Metal createFromParcel(Parcel in) {
            return new Metal(in);
        }
    };

    private String auctionId;

    private String commodity_type;

    private String measurement_name;

    private String spot_price;

    /**
     * The parent reads first because writeToParcel writes the parent's data before these fields.
     * Reordering either side would shift every later read.
     */
    protected Metal(Parcel in) {
        super(in);
        auctionId = in.readString();
        commodity_type = in.readString();
        measurement_name = in.readString();
        spot_price = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(auctionId);
        dest.writeString(commodity_type);
        dest.writeString(measurement_name);
        dest.writeString(spot_price);
    }

    @Override
    public final int describeContents() {
        return 0;
    }


    public final String getAuctionId() {
        return auctionId;
    }

    public final String getCommodityType () {
        return commodity_type;
    }

    public final String getMeasurementName() {
        return measurement_name;
    }

    public final String getSpotPrice() {
        return spot_price;
    }

    @Override
    public final String toString() {
        // row_id is inherited from ItemEntry.
        return "Metal{" +
                "auctionId='" + auctionId + '\'' +
                ", commodity_type='" + commodity_type + '\'' +
                ", measurement_name='" + measurement_name + '\'' +
                ", spot_price='" + spot_price + '\'' +
                ", row_id='" + row_id + '\'' +
                '}';
    }
}
