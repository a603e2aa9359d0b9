// Stand-in for Confluence's space manager, over the in-memory store.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.host.ContentStore;

public class SpaceManager {

    private final ContentStore store;

    public SpaceManager(ContentStore store) {
        this.store = store;
    }

    public Space getSpace(String key) {
        return store.getSpace(key);
    }
}
