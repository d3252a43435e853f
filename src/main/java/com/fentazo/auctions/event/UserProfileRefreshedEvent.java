package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;

/**
 * Event that fires when calling a user profile information
 * network call suceeds
 */
public class UserProfileRefreshedEvent {

	/**
	 * Profile record as returned by the call, shared rather than copied.
	 */
	public CustomerDetailRecord customerDetail;

	public UserProfileRefreshedEvent(CustomerDetailRecord customerDetail) {
		this.customerDetail = customerDetail;
	}
}
