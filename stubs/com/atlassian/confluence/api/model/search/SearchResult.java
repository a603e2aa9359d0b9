// Stand-in for Confluence's REST search result.
package com.atlassian.confluence.api.model.search;

public class SearchResult<T> {

    private final T entity;

    public SearchResult(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }
}
