package com.fentazo.auctions.event;

public class SetQuantityErrorEvent extends ThrowableEvent {

	public String lotId;

	public SetQuantityErrorEvent(Throwable throwable) {
		super(throwable);
	}

	/**
	 * A placeholder Throwable keeps getError() non-null. The other constructor leaves lotId
	 * null.
	 */
	public SetQuantityErrorEvent(String lotId) {
		super(new Throwable("Set quantity error event"));
		this.lotId = lotId;
	}

}
