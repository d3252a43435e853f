// Stand-in for Stripe Android 2.x (com.stripe:stripe-android), not served here: tokens are made locally, no network.
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Stripe {

    private final String publishableKey;

    /**
     * Any key is taken here; Stripe 2.x's constructor throws AuthenticationException for a null,
     * empty or secret (sk_) key.
     */
    public Stripe(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /**
     * Returns at once, on the calling thread, a token derived from the key and the card. As Stripe
     * keeps the card behind its token, the id ends with what the server reads of it: the number's
     * first two and last four digits, then the expiry month and year ("tok_…_424242_12_2031").
     */
    public Token createTokenSynchronous(Card card) {
        try {
            String number = card.getNumber().replaceAll("\\D", "");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((publishableKey + "|" + number + "|"
                    + card.getExpMonth() + "|" + card.getExpYear() + "|" + card.getCVC()).getBytes(Charset.forName("UTF-8")));
            StringBuilder id = new StringBuilder("tok_");
            for (int i = 0; i < 12; i++) {
                id.append(String.format("%02x", digest[i] & 0xff));
            }
            id.append('_').append(number, 0, 2).append(number.substring(number.length() - 4))
                    .append('_').append(card.getExpMonth()).append('_').append(card.getExpYear());
            return new Token(id.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
