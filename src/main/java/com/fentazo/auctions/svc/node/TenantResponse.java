/*
 * Forwards the payment processor and branding flag from the nested TenantEntry, so both getters
 * need the response object to be present.
 */
package com.fentazo.auctions.svc.node;

/**
 * Server response whose payload is the tenant's settings.
 */
public class TenantResponse extends GenericServerResponse {

    private TenantEntry response;

    public String getPaymentProcessor() {
        return response.getPaymentProcessor();
    }

    public boolean isBrandingAutomationEnabled() {
        return response.isBrandingAutomationEnabled();
    }
}
