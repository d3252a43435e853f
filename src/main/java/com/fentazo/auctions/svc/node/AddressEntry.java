package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of the customer (home, shipping or billing).
 */
public class AddressEntry extends ItemEntry implements Parcelable {

    private String address_line_one;
    private String city;

    public AddressEntry() {}

    /**
     * ItemEntry's fields first, then these in the order writeToParcel writes them.
     */
    protected AddressEntry(Parcel in) {
        super(in);
        address_line_one = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(address_line_one);
        dest.writeString(city);
    }

    public static final Creator<AddressEntry> CREATOR = new Creator<AddressEntry>() {
        @Override
        public AddressEntry createFromParcel(Parcel in) {
            return new AddressEntry(in);
        }

        @Override
        public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };

    public String getAddressLineOne() {
        return address_line_one;
    }

    public String getCity() {
        return city;
    }
}
