/*
 * Carries the auction id and group name of a failed group deletion; only auctionId is readable
 * from outside.
 */
package com.fentazo.auctions.event;

/**
 * Failure event for deleting a group.
 */
public class DeleteGroupErrorEvent extends ThrowableEvent {

	public String auctionId;
	private String groupName;

	public DeleteGroupErrorEvent(Throwable throwable, String groupName,
			String auctionId) {
		super(throwable);
		this.groupName = groupName;
		this.auctionId = auctionId;
	}

	/**
	 * Uses a placeholder Throwable when no cause exists, keeping getError() non-null.
	 */
	public DeleteGroupErrorEvent(String groupName, String auctionId) {
		super(new Throwable("delete group error"));
		this.groupName = groupName;
		this.auctionId = auctionId;
	}

}
