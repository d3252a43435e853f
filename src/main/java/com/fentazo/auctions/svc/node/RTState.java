/*
 * Turns the raw status and announcement strings into flags. Each is* method calls equals on the
 * constant, not on the field, so a null or unknown value gives false rather than an exception. The
 * fields are private with getters only, so a state is read-only once parsed.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Realtime message "state": the state of the lot on the block, also nested in a bid.
 * status is "paused", "passed" or "closed" once the lot is no longer active; announcement is
 * "last_call", "message" or "asking_price" when the auctioneer announces something; asking_price
 * is the amount the next bid must reach.
 */
public class RTState extends RTMessage {

    private boolean active;
    private String status;
    private String announcement;
    private Date fair_warning_until;
    private RTBid high_bid;
    private BigDecimal asking_price;

    public RTBid getHighBid() {
        return high_bid;
    }

    public BigDecimal getAskingPrice() {
        return asking_price;
    }

    /**
     * active is a separate boolean from status; nothing here keeps the two in step.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return "paused".equals(status);
    }

    public boolean isPassed() {
        return "passed".equals(status);
    }

    public boolean isClosed() {
        return "closed".equals(status);
    }

    /**
     * True while now is before the end of the fair warning.
     */
    public boolean isFairWarningOccurring(Date now) {
        // A null fair_warning_until means no warning is running. Example: with the end at t+5 s
        // and now at t+3 s the result is true; at exactly t+5 s, before gives false.
        return fair_warning_until != null && now.before(fair_warning_until);
    }

    public boolean isLastCall() {
        return "last_call".equals(announcement);
    }

    public boolean isStandardMessage() {
        return "message".equals(announcement);
    }

    public boolean isAskingPriceChangedByAuctioneer() {
        return "asking_price".equals(announcement);
    }
}
