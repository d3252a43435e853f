/*
 * Carries the user's account edits from a form to its host activity, one method per kind of
 * change. The form reads and checks its fields and calls the matching method; the host does the
 * sending.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;

/**
 * The host of CustomerDetailsFragment: it sends what the user entered.
 */
public interface AccountEditListener
{
    void onRegistrationRequested(UserRegistrationRequest request);

    void onCredentialsChanged(String password);

    void onAccountChanged(String username, String email);

    /** The invoice (billing) address the user entered. */
    void onBillingChanged(String city, String state, String country);

    void updateCustomer(UpdateCustomerRequest request);
}
