package com.fentazo.auctions.event;

/**
 * Success event for deleting a group.
 */
public class DeleteGroupResponseEvent {

	public String auctionId;
	private String groupName;

	/**
	 * The auction id comes before the group name here, the reverse of DeleteGroupErrorEvent's
	 * constructors.
	 */
	public DeleteGroupResponseEvent(String auctionId, String groupName) {
		this.auctionId = auctionId;
		this.groupName = groupName;
	}

}
