// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.SearchQuery;

/**
 * Holds the query and parameters but never reads the parameters, which Confluence uses for
 * boosting.
 */
public class BoostingQuery implements SearchQuery {

    private final SearchQuery wrappedQuery;
    private final SearchQueryParameters searchQueryParameters;

    public BoostingQuery(SearchQuery wrappedQuery, SearchQueryParameters searchQueryParameters) {
        this.wrappedQuery = wrappedQuery;
        this.searchQueryParameters = searchQueryParameters;
    }

    public SearchQuery getWrappedQuery() {
        return wrappedQuery;
    }
}
