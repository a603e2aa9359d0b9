// Stand-in for Confluence's search description.
package com.atlassian.confluence.search.v2;

public interface ISearch {

    SearchQuery getQuery();

    SearchFilter getSearchFilter();

    int getStartOffset();

    int getLimit();
}
