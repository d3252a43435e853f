package com.fentazo.auctions.event;

/**
 * The user profile has been updated.
 */
public class UpdateUserSuccessEvent {}
