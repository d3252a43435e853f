/*
 * Holds the editable card fields as public strings. CreditCardEntry.toEditRequest fills them from
 * a saved card, and the caller can then overwrite any of them.
 */
package com.fentazo.auctions.svc.node;

/**
 * Changes to a card; CardUpdateRequestSerrializer writes the body from these fields.
 */
public class EditCreditCardRequest {

    public String cardholder_name;
    public String address_line1;
    public String address_line2;
    public String address_city;
    public String address_state;
    public String address_zip;
    public String address_country;
    public String expiration_month;
    public String expiration_year;
}
