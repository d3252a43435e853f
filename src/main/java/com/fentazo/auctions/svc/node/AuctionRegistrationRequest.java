/*
 * Groups the parts of a register-to-bid as public fields the caller fills in directly; nothing
 * here checks them or fills in defaults.
 */
package com.fentazo.auctions.svc.node;

/**
 * Everything a register-to-bid needs; the job sends each part to its own endpoint.
 */
public class AuctionRegistrationRequest {

    public String auctionId;
    public UpdateCustomerRequest updateCustomerRequest;
    public AddressEntry shippingAddress;
    /**
     * Optional; null when billing goes to the shipping address.
     */
    public AddressEntry billingAddress;
    /**
     * The card is named only by its id, so no card details travel in this object.
     */
    public String creditCardId;
    public String spendingLimit;
    public String pickup_location;
}
