package com.fentazo.auctions.event;

/**
 * Failed event that tracks the watched artist
 */
public class WatchArtistFailedEvent extends ThrowableEvent {

	public String artistId;
	public boolean watching;

	/**
	 * Argument order is the watching flag before the artist id, the reverse of the field order.
	 */
	public WatchArtistFailedEvent(Throwable throwable, boolean watching, String artistId) {
		super(throwable);
		this.artistId = artistId;
		this.watching = watching;
	}
}
