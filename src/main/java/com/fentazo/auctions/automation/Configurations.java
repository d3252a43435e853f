/*
 * Immutable holder of the client base URL; its package-private constructor keeps creation inside
 * this package.
 */
package com.fentazo.auctions.automation;

/**
 * The tenant's configuration values.
 */
public final class Configurations {

    private final String clientBaseUrl;

    Configurations(String clientBaseUrl) {
        this.clientBaseUrl = clientBaseUrl;
    }

    public String getClientBaseUrlString() {
        return clientBaseUrl;
    }
}
