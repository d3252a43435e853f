/*
 * Shared base that gives every realtime message its envelope type and an id.
 */
package com.fentazo.auctions.svc.node;

/**
 * Base of the realtime messages. RTMessageDeserializer sets messageType from the envelope's
 * "type" after parsing the contents, so it is not read from the contents.
 */
public abstract class RTMessage {

    /**
     * transient keeps the field out of serialization, so a type key inside the contents can never
     * overwrite it.
     */
    public transient String messageType;
    protected String id;

    public String getMessageType() {
        return messageType;
    }

    /**
     * The id the contents carry; for "lot" the lot's id.
     */
    public String getId() {
        return id;
    }
}
