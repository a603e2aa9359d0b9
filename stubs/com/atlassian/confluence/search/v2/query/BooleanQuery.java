// Stand-in for Confluence's boolean search query: holds its clauses.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BooleanQuery implements SearchQuery {

    private final List<SearchQuery> mustQueries;
    private final List<SearchQuery> shouldQueries;
    private final List<SearchQuery> mustNotQueries;

    private BooleanQuery(Builder builder) {
        this.mustQueries = new ArrayList<>(builder.must);
        this.shouldQueries = new ArrayList<>(builder.should);
        this.mustNotQueries = new ArrayList<>(builder.mustNot);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<SearchQuery> getMustQueries() {
        return mustQueries;
    }

    public List<SearchQuery> getShouldQueries() {
        return shouldQueries;
    }

    public List<SearchQuery> getMustNotQueries() {
        return mustNotQueries;
    }

    public static class Builder {

        private final List<SearchQuery> must = new ArrayList<>();
        private final List<SearchQuery> should = new ArrayList<>();
        private final List<SearchQuery> mustNot = new ArrayList<>();

        public Builder addMust(SearchQuery... queries) {
            return addMust(Arrays.asList(queries));
        }

        public Builder addMust(Collection<? extends SearchQuery> queries) {
            must.addAll(queries);
            return this;
        }

        public Builder addShould(SearchQuery... queries) {
            return addShould(Arrays.asList(queries));
        }

        public Builder addShould(Collection<? extends SearchQuery> queries) {
            should.addAll(queries);
            return this;
        }

        public Builder addMustNot(SearchQuery... queries) {
            return addMustNot(Arrays.asList(queries));
        }

        public Builder addMustNot(Collection<? extends SearchQuery> queries) {
            mustNot.addAll(queries);
            return this;
        }

        public BooleanQuery build() {
            return new BooleanQuery(this);
        }
    }
}
