/*
 * Carries the document URL response of a successful request in a public, non-final field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.DocumentUrlResponse;

public class GetDocumentUrlSuccessEvent {
	public DocumentUrlResponse documentUrlResponse;

	public GetDocumentUrlSuccessEvent(DocumentUrlResponse a_DocumentUrlResponse) {
		documentUrlResponse = a_DocumentUrlResponse;
	}
}
