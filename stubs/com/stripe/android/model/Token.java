// Stand-in for Stripe Android 2.x's model.Token (com.stripe:stripe-android), not served here.
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
