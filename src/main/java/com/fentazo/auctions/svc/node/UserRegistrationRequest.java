/*
 * Adds an email and a password to the profile fields, so one object holds both the account and the
 * profile.
 */
package com.fentazo.auctions.svc.node;

/**
 * Request body creating an account; it carries the profile fields of an update.
 */
public class UserRegistrationRequest extends UpdateCustomerRequest {

    /**
     * The new account's sign-in; UserRegistrationJob stores them as a sign-in does.
     */
    public String email_address;
    public String password;
}
