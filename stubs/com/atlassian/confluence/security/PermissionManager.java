// Stand-in for Confluence's permission manager: grants that the host gave, on the object or its space.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.host.ContentStore;
import com.atlassian.user.User;

public class PermissionManager {

    private final ContentStore store;

    public PermissionManager(ContentStore store) {
        this.store = store;
    }

    public boolean hasPermission(User user, Permission permission, Object target) {
        if (user == null) {
            return false;
        }
        return store.isGranted(user, permission, target) || target instanceof SpaceContentEntityObject
                && store.isGranted(user, permission, ((SpaceContentEntityObject) target).getSpace());
    }
}
