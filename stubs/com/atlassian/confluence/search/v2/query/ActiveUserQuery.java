// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class ActiveUserQuery implements SearchQuery {

    private static final ActiveUserQuery INSTANCE = new ActiveUserQuery();

    public static ActiveUserQuery getInstance() {
        return INSTANCE;
    }
}
