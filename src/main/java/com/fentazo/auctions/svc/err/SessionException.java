/*
 * Adds nothing to ServerException; its own type is what lets a catch clause or instanceof tell an
 * expired session from other server errors.
 */
package com.fentazo.auctions.svc.err;

/**
 * A server error saying the session is unknown or expired. Whoever throws it posts a
 * SessionErrorEvent first.
 */
public class SessionException extends ServerException {

    private static final long serialVersionUID = -2398756146502212733L;

    public SessionException(String message) {
        super(message);
    }
}
