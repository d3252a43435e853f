/*
 * Accepts any Smack Message whatever its extensions, and rejects every other packet type,
 * including IQ.
 */
package com.fentazo.auctions.svc.xmpp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Filter for message packet
 */
public final class MessageFilter
        implements PacketFilter {

    @Override
    public final boolean accept(
        Packet packet) {


    	if (packet instanceof Message) {
    		return true;
    	}
        return false;
    }
}
