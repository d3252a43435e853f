/*
 * Holds the customer profile read from the server and passes it between screens as a Parcelable.
 * The Parcel constructor and writeToParcel share one positional layout, ItemEntry's part first,
 * and have to be changed together. The card list is created lazily and is the part callers change:
 * getCreditCard, updateCreditCard and removeCreditCard all go through getCreditCards, so they work
 * on the same list even when the body or parcel had no cards. The registrations array is never
 * null to callers, through getRegistrations.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer's profile: addresses, auction registrations, cards and tenant settings.
 * Cached under CACHE_TAG and handed between screens as a Parcelable.
 */
public class CustomerDetailRecord extends ItemEntry implements Parcelable {

    /**
     * Changing this value means a record cached under the old key is no longer found.
     */
    public static final String CACHE_TAG = "customer_detail_record";

    private AddressEntry shipping_address;
    private AddressEntry home_address;
    private RegistrationEntry[] auction_registrations;
    private List<CreditCardEntry> credit_cards;
    private TenantEntry tenant;
    private AddressEntry billing_address;
    private String given_name;
    private String family_name;
    private String username_alias;
    private String company_name;
    private String phone_number;

    public CustomerDetailRecord() {}

    /**
     * ItemEntry's fields first, then these in the order writeToParcel writes them.
     */
    protected CustomerDetailRecord(Parcel in) {
        super(in);
        // Each nested Parcelable is read with its class's loader so its CREATOR can be found; a
        // null written by writeParcelable comes back as null.
        shipping_address = in.readParcelable(AddressEntry.class.getClassLoader());
        home_address = in.readParcelable(AddressEntry.class.getClassLoader());
        // Typed arrays and lists are rebuilt through the element types' CREATORs, matching
        // writeTypedArray and writeTypedList below.
        auction_registrations = in.createTypedArray(RegistrationEntry.CREATOR);
        // A null list written by writeTypedList comes back null, so getCreditCards still has to
        // create the list lazily.
        credit_cards = in.createTypedArrayList(CreditCardEntry.CREATOR);
        tenant = in.readParcelable(TenantEntry.class.getClassLoader());
        billing_address = in.readParcelable(AddressEntry.class.getClassLoader());
        given_name = in.readString();
        family_name = in.readString();
        username_alias = in.readString();
        company_name = in.readString();
        phone_number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the class name ahead of the data; readParcelable uses it to pick
        // the CREATOR.
        dest.writeParcelable(shipping_address, flags);
        dest.writeParcelable(home_address, flags);
        dest.writeTypedArray(auction_registrations, flags);
        dest.writeTypedList(credit_cards);
        dest.writeParcelable(tenant, flags);
        dest.writeParcelable(billing_address, flags);
        dest.writeString(given_name);
        dest.writeString(family_name);
        dest.writeString(username_alias);
        dest.writeString(company_name);
        dest.writeString(phone_number);
    }

    public static final Creator<CustomerDetailRecord> CREATOR = new Creator<CustomerDetailRecord>() {
        @Override
        public CustomerDetailRecord createFromParcel(Parcel in) {
            return new CustomerDetailRecord(in);
        }

        @Override
        public CustomerDetailRecord[] newArray(int size) {
            return new CustomerDetailRecord[size];
        }
    };

    public AddressEntry getShippingAddress() {
        return shipping_address;
    }

    public AddressEntry getHomeAddress() {
        return home_address;
    }

    public AddressEntry getBillingAddress() {
        return billing_address;
    }

    public String getGivenName() {
        return given_name;
    }

    public String getFamilyName() {
        return family_name;
    }

    public String getUsernameAlias() {
        return username_alias;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    /**
     * Empty, never null, when the profile lists no registrations.
     */
    public RegistrationEntry[] getRegistrations() {
        // Otherwise the stored array itself is returned, so changes to its elements change this
        // record.
        return auction_registrations != null ? auction_registrations : new RegistrationEntry[0];
    }

    public TenantEntry getTenant() {
        return tenant;
    }

    /**
     * The card with that id, or null.
     */
    public CreditCardEntry getCreditCard(String cardId) {
        // Linear search; if two cards share an id, the first one in the list wins.
        for (CreditCardEntry card : getCreditCards()) {
            // A null cardId matches no card, so the result is null.
            if (card.getId().equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    /**
     * Replaces the card that has the same id, or adds it when there is none.
     */
    public void updateCreditCard(CreditCardEntry creditCard) {
        // Removing first keeps one entry per id. Example: an edited card with id c1 replaces the
        // old c1 instead of appearing twice. The replacement goes to the end of the list, so the
        // order of cards changes.
        removeCreditCard(creditCard.getId());
        getCreditCards().add(creditCard);
    }

    public void removeCreditCard(String cardId) {
        // Removes only the first card with that id, the one getCreditCard finds.
        getCreditCards().remove(getCreditCard(cardId));
    }

    public List<CreditCardEntry> getCreditCards() {
        // Created on first use so callers can add cards even when none were parsed; the new list
        // is kept, so later calls share it.
        if (credit_cards == null) {
            credit_cards = new ArrayList<CreditCardEntry>();
        }
        return credit_cards;
    }
}
