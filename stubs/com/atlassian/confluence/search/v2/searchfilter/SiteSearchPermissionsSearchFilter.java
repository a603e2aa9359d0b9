// Stand-in for Confluence's search filter of that name: holds its arguments.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.search.v2.SearchFilter;

public class SiteSearchPermissionsSearchFilter implements SearchFilter {

    private static final SiteSearchPermissionsSearchFilter INSTANCE = new SiteSearchPermissionsSearchFilter();

    public static SiteSearchPermissionsSearchFilter getInstance() {
        return INSTANCE;
    }
}
