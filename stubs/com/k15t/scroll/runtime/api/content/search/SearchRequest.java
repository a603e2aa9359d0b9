// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.search;

import java.util.Collections;
import java.util.Set;

public class SearchRequest {

    private final String queryString;
    private Set<ContentType> contentTypes = Collections.emptySet();
    private Set<String> repositoryKeys = Collections.emptySet();
    private Set<String> labels = Collections.emptySet();
    private Set<String> repositoriesToFilter = Collections.emptySet();
    private Set<String> additionalFields = Collections.emptySet();
    private int startIndex = 0;
    private int maxResultsPerPage = 10;

    public SearchRequest(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }

    public Set<ContentType> getContentTypes() {
        return contentTypes;
    }

    public void setContentTypes(Set<ContentType> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public Set<String> getRepositoryKeys() {
        return repositoryKeys;
    }

    public void setRepositoryKeys(Set<String> repositoryKeys) {
        this.repositoryKeys = repositoryKeys;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public void setLabels(Set<String> labels) {
        this.labels = labels;
    }

    public Set<String> getRepositoriesToFilter() {
        return repositoriesToFilter;
    }

    public void setRepositoriesToFilter(Set<String> repositoriesToFilter) {
        this.repositoriesToFilter = repositoriesToFilter;
    }

    public Set<String> getAdditionalFields() {
        return additionalFields;
    }

    public void setAdditionalFields(Set<String> additionalFields) {
        this.additionalFields = additionalFields;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxResultsPerPage() {
        return maxResultsPerPage;
    }

    public void setMaxResultsPerPage(int maxResultsPerPage) {
        this.maxResultsPerPage = maxResultsPerPage;
    }
}
