package com.fentazo.auctions.event;

/**
 * The user has signed in and the token is stored.
 */
public class LoginSuccessEvent {}
