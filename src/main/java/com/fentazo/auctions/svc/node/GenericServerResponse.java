/*
 * Gives every response the same error check: callers test hasError and then read getError, while
 * each subclass keeps its own payload.
 */
package com.fentazo.auctions.svc.node;

/**
 * Base of every server response. The server reports a failure in the "error" object; a subclass
 * holds its own payload, usually in a field named response.
 */
public class GenericServerResponse {

    public ErrorMessage error;

    /**
     * True when the body carried an error object, so getError() is then non-null.
     */
    public boolean hasError() {
        return error != null;
    }

    public ErrorMessage getError() {
        return error;
    }
}
