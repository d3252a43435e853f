/*
 * Carries its failure cause in its own final field, not through ThrowableEvent.
 */
package com.fentazo.auctions.event;

public class ConfirmNdaErrorEvent {

	public final Throwable error;

	public ConfirmNdaErrorEvent(Throwable error) {
		this.error = error;
	}

}
