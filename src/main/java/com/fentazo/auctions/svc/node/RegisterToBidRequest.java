/*
 * Request body for registering to bid: card, card service, pickup location and a spending cap, all
 * as public strings. It can be passed through a Parcel.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterToBidRequest implements Parcelable {

    public String card_id;
    public String credit_card_id;
    public String card_service;
    public String pickup_location;
    /**
     * Kept as a string. The no-arg constructor leaves this default in place, while the Parcel
     * constructor replaces it with whatever was written, null included.
     */
    public String max_spendable = "10000000";

    public RegisterToBidRequest(){}

    public RegisterToBidRequest(Parcel in) {
        // credit_card_id is read before card_id, unlike the field order, to mirror writeToParcel.
        credit_card_id = in.readString();
        card_id = in.readString();
        card_service = in.readString();
        max_spendable = in.readString();
        pickup_location = in.readString();
    }

    public static final Creator<RegisterToBidRequest> CREATOR = new Creator<RegisterToBidRequest>() {
        @Override
        public RegisterToBidRequest createFromParcel(Parcel in) {
            return new RegisterToBidRequest(in);
        }

        @Override
        public RegisterToBidRequest[] newArray(int size) {
            return new RegisterToBidRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(credit_card_id);
        dest.writeString(card_id);
        dest.writeString(card_service);
        dest.writeString(max_spendable);
        dest.writeString(pickup_location);
    }
}
