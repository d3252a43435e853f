package com.fentazo.auctions.event;

/**
 * The search has been saved.
 */
public class SaveSearchSuccessEvent {}
