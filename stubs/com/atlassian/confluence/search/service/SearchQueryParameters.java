// Stand-in for Confluence's site search parameters.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Collections;
import java.util.Set;

public class SearchQueryParameters {

    private final String query;
    private Set<ContentTypeEnum> contentTypes = Collections.emptySet();
    private Set<String> spaceKeys;
    private Set<String> labels = Collections.emptySet();
    private SearchSort sort;
    private boolean onlyArchivedSpaces;
    private boolean includeArchivedSpaces;

    public SearchQueryParameters(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public Set<ContentTypeEnum> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(Set<ContentTypeEnum> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public Set<String> getSpaceKeys() {
        return spaceKeys;
    }

    public void setSpaceKeys(Set<String> spaceKeys) {
        this.spaceKeys = spaceKeys;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public void setLabels(Set<String> labels) {
        this.labels = labels;
    }

    public SearchSort getSort() {
        return sort;
    }

    public void setSort(SearchSort sort) {
        this.sort = sort;
    }

    public boolean isOnlyArchivedSpaces() {
        return onlyArchivedSpaces;
    }

    public void setOnlyArchivedSpaces(boolean onlyArchivedSpaces) {
        this.onlyArchivedSpaces = onlyArchivedSpaces;
    }

    public boolean isIncludeArchivedSpaces() {
        return includeArchivedSpaces;
    }

    public void setIncludeArchivedSpaces(boolean includeArchivedSpaces) {
        this.includeArchivedSpaces = includeArchivedSpaces;
    }
}
