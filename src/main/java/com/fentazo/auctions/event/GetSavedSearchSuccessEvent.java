/*
 * Carries the saved search response of a successful fetch in a public, non-final field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.SavedSearchResponse;

public class GetSavedSearchSuccessEvent {
	public SavedSearchResponse savedSearchResponse;

	public GetSavedSearchSuccessEvent(SavedSearchResponse a_savedSearchResponse) {
		savedSearchResponse = a_savedSearchResponse;
	}
}
