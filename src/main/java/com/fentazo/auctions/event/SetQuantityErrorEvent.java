package com.fentazo.auctions.event;

public class SetQuantityErrorEvent extends ThrowableEvent {

	public String quantity;

	public SetQuantityErrorEvent(Throwable throwable) {
		super(throwable);
	}

	/**
	 * A placeholder Throwable keeps getError() non-null. The other constructor leaves quantity
	 * null.
	 */
	public SetQuantityErrorEvent(String quantity) {
		super(new Throwable("Set quantity error event"));
		this.quantity = quantity;
	}

}
