package com.fentazo.auctions.svc.node;

/**
 * One currency the tenant accepts.
 */
public class CurrencyEntry {
}
