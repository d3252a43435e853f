/*
 * Carries the auth object from a successful registration in a final field; toString embeds that
 * object's own string form.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuthObject;

public class UserRegistrationSuccessEvent {

	public final AuthObject authObject;

	public UserRegistrationSuccessEvent(AuthObject authObject) {
		this.authObject = authObject;
	}

	
	
	@Override
	public String toString() {
		return "UserRegistrationSuccessEvent{object=" + authObject + "}";
	}
}
