/*
 * Exposes the profile payload through the public response field; error checks come from the base
 * class.
 */
package com.fentazo.auctions.svc.node;

/**
 * Server response whose payload is the signed-in customer's profile.
 */
public class CustomerDetailResponse extends GenericServerResponse {

    public CustomerDetailRecord response;
}
