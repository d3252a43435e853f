package com.fentazo.auctions.svc.node;

/**
 * RTRegister encapsulates data for the initial register handshake between client
 * and server.
 */
public class RTRegister
{
    private String api_version;
    private String client;

    public RTRegister()
    {
        // Fixed values that identify this client in the register handshake.
        api_version = "1";
        client = "N4-exampleClient-Android-1.0";
    }
}
