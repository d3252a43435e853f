/*
 * Carries the categories response of a successful lookup in a public, mutable field for
 * subscribers.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CategoriesResponse;

/**
 * Success!!!! We found some categories
 */
public class GetCategoriesResponseEvent {

	public CategoriesResponse categoriesResponse;

	public GetCategoriesResponseEvent(CategoriesResponse categoriesResponse) {
		this.categoriesResponse = categoriesResponse;
	}	
}
