/*
 * Exposes only the report text, reached through the nested response object; the wrapper class
 * stays private.
 */
package com.fentazo.auctions.svc.node;

/**
 * Server response for a lot's condition report.
 */
public class ConditionReportResponse extends GenericServerResponse {

    private ConditionReport response;

    public String getReport() {
        return response.report;
    }

    private static class ConditionReport {

        private String report;
    }
}
