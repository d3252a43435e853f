package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;

/**
 * Details response should get sent on a successful
 * return
 */
public class LotDetailsResponseEvent {

	public String lotId;
	public AuctionLotDetailEntry lotDetails;

	/**
	 * The lot id is carried separately, so subscribers can match it without reading the details
	 * object.
	 */
	public LotDetailsResponseEvent(String lotId, AuctionLotDetailEntry lotDetails) {
		this.lotId = lotId;
		this.lotDetails = lotDetails;
	}

}
