package com.fentazo.auctions.event;

/**
 * Success event for deleting a group.
 */
public class DeleteGroupResponseEvent {

	public String groupId;
	private String groupName;

	/**
	 * Id comes before name here, the reverse of DeleteGroupErrorEvent's constructors.
	 */
	public DeleteGroupResponseEvent(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

}
