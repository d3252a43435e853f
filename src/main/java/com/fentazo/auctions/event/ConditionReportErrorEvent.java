/*
 * Wraps the cause of a failed condition report operation for subscribers.
 */
package com.fentazo.auctions.event;

public class ConditionReportErrorEvent extends ThrowableEvent {

	public ConditionReportErrorEvent(Throwable throwable) {
		super(throwable);
	}

}
