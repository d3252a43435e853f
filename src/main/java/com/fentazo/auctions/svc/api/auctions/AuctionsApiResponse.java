package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.svc.node.GenericServerResponse;

/**
 * The single-object envelope {"response": {..}} for answers whose payload has no response class
 * of its own.
 */
public class AuctionsApiResponse<T> extends GenericServerResponse {
    public T response;
}
