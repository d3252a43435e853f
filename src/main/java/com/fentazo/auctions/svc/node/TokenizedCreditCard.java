/*
 * Pairs the processor type with its token, both set once in the constructor; no card number passes
 * through here.
 */
package com.fentazo.auctions.svc.node;

/**
 * Request body registering a card by the token its payment processor issued.
 */
public class TokenizedCreditCard {

    private String processor_type;
    private String token;

    public TokenizedCreditCard(String processorType, String token) {
        this.processor_type = processorType;
        this.token = token;
    }
}
