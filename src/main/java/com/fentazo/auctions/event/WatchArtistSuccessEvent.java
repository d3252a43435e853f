package com.fentazo.auctions.event;

/**
 * Success event to pass around the watched artist
 */
public class WatchArtistSuccessEvent {

	public boolean watching;
	public String watchUrl;

	/**
	 * The requested watch state, paired with the watch URL of the artist it applies to.
	 */
	public WatchArtistSuccessEvent(boolean watching, String watchUrl) {
		this.watching = watching;
		this.watchUrl = watchUrl;
	}
}
