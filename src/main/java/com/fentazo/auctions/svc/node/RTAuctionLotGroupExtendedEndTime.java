package com.fentazo.auctions.svc.node;

/**
 * Realtime message "auction-lot-group-extended-end-time": a group of lots got a later end time.
 */
public class RTAuctionLotGroupExtendedEndTime extends RTMessage {
}
