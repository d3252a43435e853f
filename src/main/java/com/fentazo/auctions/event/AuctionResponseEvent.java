/*
 * Plain carrier for a loaded auction summary; its public field is set by the constructor and stays
 * writable.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * A single auction has been loaded.
 */
public class AuctionResponseEvent {

	/**
	 * The loaded auction; its id is the one the request was made for.
	 */
	public AuctionSummaryEntry auction;

	public AuctionResponseEvent(AuctionSummaryEntry auction) {
		this.auction = auction;
	}
}
