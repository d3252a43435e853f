package com.fentazo.auctions.event;

/**
 * Failed event that tracks the watched artist
 */
public class WatchArtistFailedEvent extends ThrowableEvent {

	public String watchUrl;
	public boolean watching;

	/**
	 * Argument order is the watching flag before the watch URL, the reverse of the field order.
	 */
	public WatchArtistFailedEvent(Throwable throwable, boolean watching, String watchUrl) {
		super(throwable);
		this.watchUrl = watchUrl;
		this.watching = watching;
	}
}
