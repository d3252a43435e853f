package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AddressEntry;

/**
 * Success event to pass around the contents of the address
 * entry
 */
public class AddAddressSuccessEvent {

	/**
	 * Final, so the reference is fixed at construction. The entry object is shared, not copied.
	 */
	public final AddressEntry addressEntry;

	public AddAddressSuccessEvent(AddressEntry addressEntry) {
		this.addressEntry = addressEntry;
	}

}
