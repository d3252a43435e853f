package com.fentazo.auctions.svc.node;

/**
 * Paging information of a list response (JSON key "query_info"), handed on to subscribers as is.
 */
public class QueryInfo {
}
