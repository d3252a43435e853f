package com.fentazo.auctions.svc.node;

/**
 * Request body registering a card by the token its payment processor issued.
 */
public class TokenizedCreditCard {

    private String payment_processor;
    private String token;

    public TokenizedCreditCard(String paymentProcessor, String token) {
        this.payment_processor = paymentProcessor;
        this.token = token;
    }
}
