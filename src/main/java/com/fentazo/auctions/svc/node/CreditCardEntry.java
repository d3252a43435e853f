/*
 * Models a saved card with its billing address and expiry, passes it between components as a
 * Parcelable, and turns it into an EditCreditCardRequest. The parcel layout is positional: the
 * Parcel constructor has to read exactly the fields writeToParcel writes, in the same order, after
 * ItemEntry's own part, so adding a field means changing both. Only brand and last4 have getters;
 * the remaining details leave only through toEditRequest.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A credit card on the customer's account, known by its id.
 */
public class CreditCardEntry extends ItemEntry implements Parcelable {

    private String brand;
    private String last4;
    private String cardholder_name;
    private String address_line_one;
    private String address_line_two;
    private String address_city;
    private String address_state;
    private String address_postal_code;
    private String address_country;
    private String expiration_month;
    private String expiration_year;

    public CreditCardEntry() {}

    /**
     * ItemEntry's fields first, then these in the order writeToParcel writes them.
     */
    protected CreditCardEntry(Parcel in) {
        // Has to come first so the read position matches where ItemEntry's writeToParcel left its
        // data.
        super(in);
        brand = in.readString();
        last4 = in.readString();
        cardholder_name = in.readString();
        address_line_one = in.readString();
        address_line_two = in.readString();
        address_city = in.readString();
        address_state = in.readString();
        address_postal_code = in.readString();
        address_country = in.readString();
        expiration_month = in.readString();
        expiration_year = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field goes at the end here and at the same position in the Parcel constructor, or
        // every later read is shifted onto the wrong field.
        super.writeToParcel(dest, flags);
        dest.writeString(brand);
        dest.writeString(last4);
        dest.writeString(cardholder_name);
        dest.writeString(address_line_one);
        dest.writeString(address_line_two);
        dest.writeString(address_city);
        dest.writeString(address_state);
        dest.writeString(address_postal_code);
        dest.writeString(address_country);
        dest.writeString(expiration_month);
        dest.writeString(expiration_year);
    }

    /**
     * Parcelable needs this static CREATOR; createFromParcel hands off to the Parcel constructor,
     * so the two layouts have to match.
     */
    public static final Creator<CreditCardEntry> CREATOR = new Creator<CreditCardEntry>() {
        @Override
        public CreditCardEntry createFromParcel(Parcel in) {
            return new CreditCardEntry(in);
        }

        @Override
        public CreditCardEntry[] newArray(int size) {
            return new CreditCardEntry[size];
        }
    };

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }

    /**
     * An edit request holding the card's current details, for a form to change.
     */
    public EditCreditCardRequest toEditRequest() {
        EditCreditCardRequest request = new EditCreditCardRequest();
        // brand and last4 have no counterpart in the request and are left out.
        request.cardholder_name = cardholder_name;
        request.address_line1 = address_line_one;
        request.address_line2 = address_line_two;
        request.address_city = address_city;
        request.address_state = address_state;
        // Names differ between the two types: address_postal_code goes to address_zip, and
        // address_line_one and address_line_two go to address_line1 and address_line2.
        request.address_zip = address_postal_code;
        request.address_country = address_country;
        request.expiration_month = expiration_month;
        request.expiration_year = expiration_year;
        // A new request is built on every call, so editing it leaves this card as it is.
        return request;
    }
}
