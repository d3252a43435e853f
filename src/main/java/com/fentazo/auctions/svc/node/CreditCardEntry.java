package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A credit card on the customer's account, known by its id.
 */
public class CreditCardEntry extends ItemEntry implements Parcelable {

    public CreditCardEntry() {}

    protected CreditCardEntry(Parcel in) {
        super(in);
    }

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
}
