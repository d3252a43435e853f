package com.fentazo.auctions.svc.xmpp.err;

/**
 * An error the auction's XMPP server answered with a quick-error IQ: its id and its message.
 */
public class QuickXmppException extends Exception {

    private static final long serialVersionUID = -7726208458093911480L;

    private QuickXmppException(String message) {
        super(message);
    }

    /**
     * Example: ("bid-low", "Bid too low") gives the message "bid-low: Bid too low".
     */
    public static QuickXmppException createInstance(String key, String value) {
        return new QuickXmppException(key + ": " + value);
    }
}
