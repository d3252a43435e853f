package com.fentazo.auctions.svc.node;

/**
 * Request body creating an account; it carries the profile fields of an update.
 */
public class UserRegistrationRequest extends UpdateCustomerRequest {
}
