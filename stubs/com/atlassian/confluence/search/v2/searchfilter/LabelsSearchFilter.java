// Stand-in for Confluence's search filter of that name: holds its arguments.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.search.v2.SearchFilter;

import java.util.Set;

public class LabelsSearchFilter implements SearchFilter {

    private final Set<String> labels;

    public LabelsSearchFilter(Set<String> labels) {
        this.labels = labels;
    }

    public Set<String> getLabels() {
        return labels;
    }
}
