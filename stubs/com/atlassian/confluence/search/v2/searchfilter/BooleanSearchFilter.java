// Stand-in for Confluence's search filter of that name: holds its arguments.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.search.v2.SearchFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only must filters, while Confluence's filter also takes should and must-not filters.
 */
public class BooleanSearchFilter implements SearchFilter {

    private final List<SearchFilter> mustFilters;

    private BooleanSearchFilter(List<SearchFilter> mustFilters) {
        this.mustFilters = mustFilters;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SearchFilter> getMustFilters() {
        return mustFilters;
    }

    public static class Builder {

        private final List<SearchFilter> must = new ArrayList<>();

        public Builder addMust(SearchFilter filter) {
            must.add(filter);
            return this;
        }

        public BooleanSearchFilter build() {
            return new BooleanSearchFilter(new ArrayList<>(must));
        }
    }
}
