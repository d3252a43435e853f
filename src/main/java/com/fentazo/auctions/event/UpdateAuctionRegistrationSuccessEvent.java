package com.fentazo.auctions.event;

/**
 * The auction registration has been updated.
 */
public class UpdateAuctionRegistrationSuccessEvent {}
