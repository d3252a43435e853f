// Stand-in for the card-encryption vendor jar's CardData (com.cardencryption.rsa), not on any registry.
package com.cardencryption.rsa;

/** The card as text: "ccnumber=<number>&ccexp=<MMYY>", plus "&cvv=<cvv>" when asked for. */
public class CardData {

    private final String cardNumber;
    private final String expiry;
    private final String cvv;

    public CardData(String cardNumber, String expiryMMYY, String cvv) {
        this.cardNumber = cardNumber;
        this.expiry = expiryMMYY;
        this.cvv = cvv;
    }

    public String serialize(Boolean includeCvv) {
        String text = "ccnumber=" + cardNumber + "&ccexp=" + expiry;
        return Boolean.TRUE.equals(includeCvv) ? text + "&cvv=" + cvv : text;
    }
}
