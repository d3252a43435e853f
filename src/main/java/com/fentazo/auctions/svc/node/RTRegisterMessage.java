/*
 * type is always register and message starts as a fresh RTRegister; nothing here changes either.
 */
package com.fentazo.auctions.svc.node;

/**
 * Outgoing "register" message of the timed-auction socket, in the {"type", "message"} envelope.
 */
public class RTRegisterMessage {

    private String type = "register";
    private RTRegister message = new RTRegister();
}
