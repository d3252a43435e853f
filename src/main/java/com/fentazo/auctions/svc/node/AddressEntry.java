/*
 * Address value that can travel between Android components in a Parcel. writeToParcel writes
 * ItemEntry's fields first and then the five strings. The Parcel constructor, reached through
 * CREATOR, reads them back in exactly that order. A field added or moved must therefore change
 * both methods the same way.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of the customer (home, shipping or billing).
 */
public class AddressEntry extends ItemEntry implements Parcelable {

    private String address_line_one;
    private String city;
    private String state;
    private String postal_code;
    private String country;

    /**
     * Leaves every field null; used when the object is filled by other means.
     */
    public AddressEntry() {}

    /**
     * Stores the values as given. Nulls are allowed, and writeString and readString carry a null
     * back as null.
     */
    public AddressEntry(String addressLineOne, String city, String state, String postalCode, String country) {
        this.address_line_one = addressLineOne;
        this.city = city;
        this.state = state;
        this.postal_code = postalCode;
        this.country = country;
    }

    /**
     * ItemEntry's fields first, then these in the order writeToParcel writes them.
     */
    protected AddressEntry(Parcel in) {
        super(in);
        address_line_one = in.readString();
        city = in.readString();
        state = in.readString();
        postal_code = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(address_line_one);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(postal_code);
        dest.writeString(country);
    }

    /**
     * CREATOR is the static field the Parcelable contract needs to rebuild an AddressEntry from a
     * Parcel; newArray only allocates the array.
     */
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

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public String getCountry() {
        return country;
    }
}
