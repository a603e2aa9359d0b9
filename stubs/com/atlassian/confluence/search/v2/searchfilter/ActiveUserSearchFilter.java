// Stand-in for Confluence's search filter of that name: holds its arguments.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.search.v2.SearchFilter;

public class ActiveUserSearchFilter implements SearchFilter {

    private static final ActiveUserSearchFilter INSTANCE = new ActiveUserSearchFilter();

    public static ActiveUserSearchFilter getInstance() {
        return INSTANCE;
    }
}
