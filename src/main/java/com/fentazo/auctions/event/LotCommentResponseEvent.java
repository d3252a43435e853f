/*
 * Holds one comment privately with no getter, so subscribers cannot read it.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.adapter.comment.Comment;

public class LotCommentResponseEvent {
	
	private Comment comment;

	public LotCommentResponseEvent(Comment comment) {
		this.comment = comment;
	}

}
