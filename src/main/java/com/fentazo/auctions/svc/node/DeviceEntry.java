/*
 * Pairs the push registration id with a device uuid; both are set once in the constructor and
 * never read back.
 */
package com.fentazo.auctions.svc.node;

/**
 * Request body registering this device's push registration id with the tenant server.
 */
public class DeviceEntry {

    private String registration_id;
    private String uuid;

    public DeviceEntry(String registrationId, String uuid) {
        this.registration_id = registrationId;
        this.uuid = uuid;
    }
}
