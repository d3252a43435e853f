/*
 * Holds one page of categories and its paging cursor as public fields, filled from the body's
 * result_page and query_info keys; errors come from the base class.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Server response for the categories: one page of them with its paging information.
 */
public class CategoriesResponse extends GenericServerResponse {

    public List<Category> result_page;
    public QueryInfo query_info;

    /**
     * One category; getId() gives its id.
     */
    public static class Category extends ItemEntry {

        private String name;

        public String getName() {
            return name;
        }
    }
}
