/*
 * Data holder for the server's JSON reply; token is filled from the response and has no setter.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.svc.node.GenericServerResponse;

/**
 * The server's answer {"token": ".."} to a CardConnect tokenisation.
 */
public class CardConnectToken extends GenericServerResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
