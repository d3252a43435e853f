package com.fentazo.auctions.svc.node;

/**
 * Realtime message "heartbeat": the server is alive; its contents are ignored.
 */
public class RTHeartbeat extends RTMessage {
}
