/*
 * Maps the server's error object to an exception type. createInstance checks the error class and
 * its superclasses for the session marker and returns either a SessionException or a plain
 * ServerException. Callers can then catch session failures separately.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

import java.io.IOException;

/**
 * An error the server reported in its error envelope. It is an IOException, so it can leave an
 * OkHttp interceptor and a blocking Retrofit call unchanged.
 */
public class ServerException extends IOException {

    private static final long serialVersionUID = 4417313950385719202L;

    /**
     * The error class, or one of its superclasses, that marks an unknown or expired session.
     */
    static final String SESSION_ERROR_CLASS = "SessionError";

    /**
     * The message may be null; getMessage then returns null, which ClientErrorWrapper replaces
     * with its unknown-error text.
     */
    public ServerException(String message) {
        super(message);
    }

    /**
     * Gives a SessionException when the error's class or one of its superclasses is
     * "SessionError", else a ServerException. The message is ErrorMessage.getMessage(), so BID_LOW
     * carries the localised text. A null error gives a ServerException without a message.
     */
    public static ServerException createInstance(ErrorMessage error) {
        if (error == null) {
            return new ServerException(null);
        }
        // One match among the class and its superclasses is enough. The loop goes on after a
        // match, but the result stays true, and null entries simply do not match.
        boolean session = SESSION_ERROR_CLASS.equals(error.errorClass);
        if (error.superclasses != null) {
            for (String superclass : error.superclasses) {
                session |= SESSION_ERROR_CLASS.equals(superclass);
            }
        }
        return session ? new SessionException(error.getMessage()) : new ServerException(error.getMessage());
    }
}
