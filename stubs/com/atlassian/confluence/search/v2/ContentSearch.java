// Stand-in for Confluence's content search: holds its arguments.
package com.atlassian.confluence.search.v2;

public class ContentSearch implements ISearch {

    private final SearchQuery query;
    /**
     * No getter reads the sort back, unlike Confluence's getSort, so search results keep the
     * store's order.
     */
    private final SearchSort sort;
    private final SearchFilter searchFilter;
    private final int startOffset;
    private final int limit;

    public ContentSearch(SearchQuery query, SearchSort sort, SearchFilter searchFilter, int startOffset, int limit) {
        this.query = query;
        this.sort = sort;
        this.searchFilter = searchFilter;
        this.startOffset = startOffset;
        this.limit = limit;
    }

    public ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
        this(query, sort, null, startOffset, limit);
    }

    @Override
    public SearchQuery getQuery() {
        return query;
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public int getLimit() {
        return limit;
    }
}
