/*
 * Exposes a login's access token and its lifetime, both read from the body's snake_case keys;
 * nothing here sets them.
 */
package com.fentazo.auctions.svc.node;

/**
 * Token response of a login. expires_in is in seconds.
 */
public class AuthObject extends GenericServerResponse {

    private String access_token;
    private int expires_in;

    public String getAccessToken() {
        return access_token;
    }

    public int getExpiresIn() {
        return expires_in;
    }
}
