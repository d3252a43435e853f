package com.fentazo.auctions.event;

/**
 * Failure event for condition report data
 */
public class ConditionReportRequestErrorEvent extends ThrowableEvent {

	/**
	 * Same shape as ConditionReportErrorEvent. Only the class tells the two apart.
	 */
	public ConditionReportRequestErrorEvent(Throwable throwable) {
		super(throwable);
	}

}
