package com.fentazo.auctions.svc.node;

/**
 * Full detail of one lot; it has the fields of the lot summary.
 */
public class AuctionLotDetailEntry extends AuctionLotSummaryEntry {
}
