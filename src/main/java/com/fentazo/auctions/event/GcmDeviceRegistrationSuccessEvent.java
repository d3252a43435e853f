/*
 * Signals a completed device registration and holds the response in a private field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;

/**
 * Device registration on tenant server completed
 */
public class GcmDeviceRegistrationSuccessEvent {

	/**
	 * No getter exists, so subscribers learn that registration succeeded but cannot read the
	 * response.
	 */
	private GcmDeviceRegistrationResponse registrationResponse;

	public GcmDeviceRegistrationSuccessEvent(
			GcmDeviceRegistrationResponse registrationResponse) {
		this.registrationResponse = registrationResponse;
	}
}
