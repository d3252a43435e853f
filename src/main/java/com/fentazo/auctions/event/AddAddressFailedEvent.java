package com.fentazo.auctions.event;

/**
 * Failed event for adding an address entry
 */
public class AddAddressFailedEvent extends ThrowableEvent {

	/**
	 * The cause is stored as given and read back through getError(). A null cause stays null.
	 */
	public AddAddressFailedEvent(Throwable throwable) {
		super(throwable);
	}
}
