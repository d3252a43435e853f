/*
 * Base event holding a string key; LotQueryResponseEvent extends it.
 */
package com.fentazo.auctions.event;

public class KeyedEvent {
	public String key;

	public KeyedEvent(String key) {
		this.key = key;
	}
}
