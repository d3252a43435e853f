/*
 * Pairs the server's clock reading with the device time and round trip that the caller records, so
 * the two clocks can be compared.
 */
package com.fentazo.auctions.svc.node;

import java.util.Date;

/**
 * The realtime server's clock. The local time and the query time are filled in by the caller,
 * not read from the body.
 */
public class TimestampResponse extends GenericServerResponse {

    private Date timestamp;
    /**
     * transient keeps these two out of parsing, so the caller has to set both after the body is
     * read, or they stay null and 0.
     */
    private transient Date localTime;
    private transient long queryTime;

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Device time when the request was made.
     */
    public Date getLocalTime() {
        return localTime;
    }

    public void setLocalTime(Date localTime) {
        this.localTime = localTime;
    }

    /**
     * Round trip of the request, in milliseconds.
     */
    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }
}
