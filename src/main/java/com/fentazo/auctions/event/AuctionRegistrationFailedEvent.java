/*
 * Carries the failure cause of an auction registration together with the auction id it concerns.
 */
package com.fentazo.auctions.event;

public class AuctionRegistrationFailedEvent extends ThrowableEvent {
    public String auctionId;
    public AuctionRegistrationFailedEvent(Throwable throwable, String auctionId) {
        super(throwable);
        this.auctionId = auctionId;
    }
}
