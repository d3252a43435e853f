/*
 * Copies profile fields from a customer update into a registration request, and tokenizes cards
 * through Stripe.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Helper class for adapting registration requests
 * and tokenizing credit cards.
 */
public class RegistrationRequestHelper {

    /**
     * Changes and returns the same request object. Only these six fields are overwritten; the rest
     * keep their values.
     */
    public static UserRegistrationRequest adaptRegistrationRequest(UserRegistrationRequest request,
                                                                   UpdateCustomerRequest updateRequest) {

        request.username_alias = updateRequest.username_alias;
        request.company_name = updateRequest.company_name;
        request.family_name = updateRequest.family_name;
        request.given_name = updateRequest.given_name;
        request.preferred_payment_method = updateRequest.preferred_payment_method;
        request.phone_number = updateRequest.phone_number;

        return request;
    }

    /**
     * Always uses Stripe with the tenant's Stripe key, whatever processor the tenant has
     * configured. It makes a blocking network call and throws if tokenization fails.
     */
    public static TokenizedCreditCard createTokenizedCreditCard(Card card) throws Exception{
        Stripe stripe = new Stripe(TenantBuildRules.getInstance().getStripeToken());
        Token stripeToken = stripe.createTokenSynchronous(card);
        TokenizedCreditCard tokenizedCreditCard = new TokenizedCreditCard("stripe", stripeToken.getId());
        return tokenizedCreditCard;
    }
}
