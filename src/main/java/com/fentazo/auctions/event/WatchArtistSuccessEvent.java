package com.fentazo.auctions.event;

/**
 * Success event to pass around the watched artist
 */
public class WatchArtistSuccessEvent {

	public boolean watching;
	public String artistId;

	/**
	 * The requested watch state, paired with the artist it applies to.
	 */
	public WatchArtistSuccessEvent(boolean watching, String artistId) {
		this.watching = watching;
		this.artistId = artistId;
	}
}
