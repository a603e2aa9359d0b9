// Stand-in for Confluence's user accessor, over the in-memory store.
package com.atlassian.confluence.user;

import com.atlassian.confluence.host.ContentStore;
import com.atlassian.user.User;

public class UserAccessor {

    private final ContentStore store;

    public UserAccessor(ContentStore store) {
        this.store = store;
    }

    public User getUserByName(String name) {
        return store.getUser(name);
    }
}
