package com.fentazo.auctions.svc.node;

/**
 * Server response to registering this device for push messages.
 */
public class GcmDeviceRegistrationResponse extends GenericServerResponse {
}
