package com.fentazo.auctions.event;

/**
 * Registration complete with GCM. Now tell the tenant
 * about it
 */
public class GcmRegistrationSuccessEvent {

	/**
	 * Registration id from GCM, to be sent on to the tenant server next.
	 */
	public String registrationId;

	public GcmRegistrationSuccessEvent(String registrationId) {
		this.registrationId = registrationId;
	}
}
