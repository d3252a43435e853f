package com.fentazo.auctions.event;

/**
 * Call failed, deliver the error so subscribers can handle
 */
public class GcmDeviceRegistrationErrorEvent extends ThrowableEvent {

	/**
	 * Separate from GcmRegistrationErrorEvent, which covers the GCM step before tenant
	 * registration.
	 */
	public GcmDeviceRegistrationErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
