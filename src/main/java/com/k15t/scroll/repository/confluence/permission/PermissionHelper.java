package com.k15t.scroll.repository.confluence.permission;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import java.security.Principal;

/**
 * Helper class to check permissions in Confluence.
 */
public interface PermissionHelper {

    /**
     * Checks whether the Principal has the given {@link ContentPermission} on all contents of the given
     * {@link Repository}.
     *
     * @param contentPermission the permission that is to be checked
     * @return true if the given {@link ContentPermission} is granted to the {@link Principal} for the {@link
     * Repository}
     */
    boolean hasPermission(Repository repository, Principal user, ContentPermission contentPermission);

    /**
     * Checks whether the Principal has the given {@link ContentPermission} on the given {@link Content}.
     *
     * @param contentPermission the permission that is to be checked
     * @return true if the given {@link ContentPermission} is granted to the {@link Principal} for the {@link Content}
     */
    boolean hasPermission(Content content, Principal user, ContentPermission contentPermission);

    /**
     * Checks whether the Principal has the given {@link ContentPermission} on the given {@link Attachment}.
     *
     * @param contentPermission the permission that is to be checked
     * @return true if the given {@link ContentPermission} is granted to the {@link Principal} for the {@link Attachment}
     */
    boolean hasPermission(Attachment attachment, Principal user, ContentPermission contentPermission);
}
