package com.fentazo.auctions.event;

/**
 * Crap, there was an error getting/finding the
 * categories, better tell the kids
 */
public class GetCategoriesErrorEvent extends ThrowableEvent {

	/**
	 * Only the cause is carried. No key identifies which categories request failed.
	 */
	public GetCategoriesErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
