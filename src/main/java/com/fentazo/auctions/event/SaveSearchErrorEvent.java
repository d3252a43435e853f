/*
 * Wraps the cause of a failed search save for subscribers.
 */
package com.fentazo.auctions.event;

public class SaveSearchErrorEvent extends ThrowableEvent{
    public SaveSearchErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
