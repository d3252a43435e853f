package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.ConditionReportResponse;

/**
 * Success event to transport and pass around the contents
 * of a condition report request
 */
public class ConditionReportSuccessEvent {


	/**
	 * Holds the response as received. Null is accepted, so check it before reading report fields.
	 */
	public ConditionReportResponse conditionReport;

	public ConditionReportSuccessEvent(ConditionReportResponse conditionReport) {
		this.conditionReport = conditionReport;
	}

}
