package com.fentazo.auctions.event;

/**
 * The item has been consigned.
 */
public class ConsignItemSuccessEvent {}
