package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.ArtistsResponse;

/**
 * Getting artist data went a okay
 */
public class GetArtistsResponseEvent {

	/**
	 * The whole response object is passed through, and any unpacking is left to subscribers.
	 */
	public ArtistsResponse artistsResponse;

	public GetArtistsResponseEvent(ArtistsResponse artistsResponse) {
		this.artistsResponse = artistsResponse;
	}
	
}
