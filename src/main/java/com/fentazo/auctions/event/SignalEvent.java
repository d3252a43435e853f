package com.fentazo.auctions.event;

/**
 * A generic empty event.
 */
public final class SignalEvent {}
