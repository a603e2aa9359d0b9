// Stand-in for Confluence's search filter of that name: holds its arguments.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.spaces.SpaceManager;

public class ArchivedSpacesSearchFilter implements SearchFilter {

    private final boolean inverse;
    private final SpaceManager spaceManager;

    public ArchivedSpacesSearchFilter(boolean inverse, SpaceManager spaceManager) {
        this.inverse = inverse;
        this.spaceManager = spaceManager;
    }

    public boolean isInverse() {
        return inverse;
    }
}
