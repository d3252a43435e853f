package com.fentazo.auctions.svc.node;

/**
 * Server response for a lot's condition report.
 */
public class ConditionReportResponse extends GenericServerResponse {
}
