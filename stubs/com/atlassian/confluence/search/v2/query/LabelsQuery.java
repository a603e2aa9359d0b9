// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Set;

public class LabelsQuery implements SearchQuery {

    private final Set<String> labels;

    public LabelsQuery(Set<String> labels) {
        this.labels = labels;
    }

    public Set<String> getLabels() {
        return labels;
    }
}
