/*
 * Public profile fields the caller sets directly; AuctionRegistrationRequest and
 * UserRegistrationRequest both carry these.
 */
package com.fentazo.auctions.svc.node;

/**
 * Request body updating the customer's profile.
 */
public class UpdateCustomerRequest {

    public String username_alias;
    public String company_name;
    public String family_name;
    public String given_name;
    public String preferred_payment_method;
    public String phone_number;
}
