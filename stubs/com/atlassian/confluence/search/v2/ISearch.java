// Stand-in for Confluence's search description.
package com.atlassian.confluence.search.v2;

public interface ISearch {

    SearchQuery getQuery();

    int getStartOffset();

    int getLimit();
}
