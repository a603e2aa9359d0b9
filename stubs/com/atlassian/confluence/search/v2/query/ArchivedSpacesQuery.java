// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.spaces.SpaceManager;

public class ArchivedSpacesQuery implements SearchQuery {

    private final boolean inverse;
    private final SpaceManager spaceManager;

    public ArchivedSpacesQuery(boolean inverse, SpaceManager spaceManager) {
        this.inverse = inverse;
        this.spaceManager = spaceManager;
    }

    public boolean isInverse() {
        return inverse;
    }
}
