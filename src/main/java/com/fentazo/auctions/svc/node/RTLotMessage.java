/*
 * Carries the lot's RTState nested under state; getState returns it as parsed.
 */
package com.fentazo.auctions.svc.node;

/**
 * Realtime message "lot" (a new lot on the block) or "lot-update", with the lot's state.
 */
public class RTLotMessage extends RTMessage {

    private RTState state;

    public RTState getState() {
        return state;
    }
}
