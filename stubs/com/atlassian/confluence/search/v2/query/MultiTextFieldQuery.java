// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Set;

public class MultiTextFieldQuery implements SearchQuery {

    private final String query;
    private final Set<String> fields;

    public MultiTextFieldQuery(String query, Set<String> fields) {
        this.query = query;
        this.fields = fields;
    }

    public String getQuery() {
        return query;
    }
}
