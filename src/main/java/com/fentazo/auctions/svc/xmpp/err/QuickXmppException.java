/*
 * Builds the message as id, a colon and the message, so id e1 with message bad gives "e1: bad";
 * instances come only from createInstance.
 */
package com.fentazo.auctions.svc.xmpp.err;

/**
 * The error a quick-error IQ carries: its id and its message.
 */
public class QuickXmppException extends Exception {

	private QuickXmppException(String message) {
		super(message);
	}

	public static QuickXmppException createInstance(String id, String message) {
		return new QuickXmppException(id + ": " + message);
	}
}
