package com.fentazo.auctions.event;

/**
 * Failure event for deleting a group.
 */
public class DeleteGroupErrorEvent extends ThrowableEvent {

	public String groupId;
	private String groupName;

	public DeleteGroupErrorEvent(Throwable throwable, String groupName,
			String groupId) {
		super(throwable);
		this.groupName = groupName;
		this.groupId = groupId;
	}

	/**
	 * For failures with no underlying exception. A placeholder Throwable with a fixed message
	 * keeps getError() non-null.
	 */
	public DeleteGroupErrorEvent(String groupName, String groupId) {
		super(new Throwable("delete group error"));
		this.groupName = groupName;
		this.groupId = groupId;
	}

}
