// Stand-in for Confluence's generic lookup of stored objects by handle.
package com.atlassian.confluence.core.persistence;

import com.atlassian.bonnie.Handle;
import com.atlassian.confluence.host.ContentStore;

public class AnyTypeDao {

    private final ContentStore store;

    public AnyTypeDao(ContentStore store) {
        this.store = store;
    }

    public Object findByHandle(Handle handle) {
        return handle != null ? store.get(handle.getId()) : null;
    }
}
