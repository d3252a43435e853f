/*
 * Unwraps a nested payload that is a DocumentEntry plus a url. Every getter reads through
 * response, so all of them need that object to be present.
 */
package com.fentazo.auctions.svc.node;

/**
 * Server response carrying a document URL, with the document's id and name.
 */
public class DocumentUrlResponse extends GenericServerResponse {

    private DocumentUrl response;

    public String getId() {
        return response.getId();
    }

    public String getName() {
        return response.getName();
    }

    public String getUrl() {
        return response.url;
    }

    private static class DocumentUrl extends DocumentEntry {

        private String url;
    }
}
