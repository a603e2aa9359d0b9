/*
 * Builds the part of a Confluence site search query that is common to all callers, and returns the
 * boolean builder still open so a subclass can add its own clauses. Free text, content types,
 * space keys and the caller's extra queries each become a must clause only when present, so each
 * clause narrows the hits. A request with a blank query, no content types, no space keys and no
 * extra queries yields a builder with no clauses at all.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.MultiTextFieldQuery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The query part that both site search factories share: text, content types, spaces and the
 * caller's must queries.
 */
public abstract class AbstractSiteSearchFactory {

    /**
     * Fields that every free-text clause searches; callers can add fields to these but cannot
     * remove any.
     */
    private static final Set<String> DEFAULT_TEXT_FIELDS = Set.of("title", "contentBody", "labelText");

    /**
     * Returns an open builder, so the caller can add its own must queries before building.
     */
    protected BooleanQuery.Builder siteSearchQuery(SearchQueryParameters searchQueryParameters,
                                                   List<SearchQuery> additionalMustQueries,
                                                   Set<String> additionalFields) {
        BooleanQuery.Builder builder = BooleanQuery.builder();

        if (StringUtils.isNotBlank(searchQueryParameters.getQuery())) {
            // The set is copied because Set.of is immutable, and addAll on the constant itself
            // would throw.
            Set<String> fields = new HashSet<>(DEFAULT_TEXT_FIELDS);
            if (additionalFields != null) {
                fields.addAll(additionalFields);
            }
            // The raw query string is passed through unchanged and matched against the merged
            // field set.
            builder.addMust(new MultiTextFieldQuery(searchQueryParameters.getQuery(), fields));
        }

        // An empty content type set adds no type clause, so hits of every type stay in.
        if (!searchQueryParameters.getContentTypes().isEmpty()) {
            builder.addMust(new ContentTypeQuery(searchQueryParameters.getContentTypes()));
        }

        // Both null and an empty set of space keys leave the search unrestricted by space.
        if (searchQueryParameters.getSpaceKeys() != null && !searchQueryParameters.getSpaceKeys().isEmpty()) {
            builder.addMust(new InSpaceQuery(searchQueryParameters.getSpaceKeys()));
        }

        // A null list adds nothing, and a non-null list is handed to addMust in one call.
        if (additionalMustQueries != null) {
            builder.addMust(additionalMustQueries);
        }
        return builder;
    }
}
