package com.fentazo.auctions.event;

/**
 * The condition report request has been sent.
 */
public class ConditionReportRequestSuccessEvent {}
