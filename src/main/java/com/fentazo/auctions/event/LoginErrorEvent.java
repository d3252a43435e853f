/*
 * Wraps a login failure cause; toString embeds the string form of getError().
 */
package com.fentazo.auctions.event;

public class LoginErrorEvent extends ThrowableEvent {
	public LoginErrorEvent(Throwable throwable) {
		super(throwable);
	}

	@Override
	public String toString() {
		return String.format("LoginErrorEvent{ error={%s} }", getError());
	}
}
