// Stand-in for Confluence's factory of the query that limits a site search to what the user may see.
package com.atlassian.confluence.search.v2;

public class SiteSearchPermissionsQueryFactory {

    public SearchQuery create() {
        return new SiteSearchPermissionsQuery();
    }

    public static class SiteSearchPermissionsQuery implements SearchQuery {
    }
}
