/*
 * Answers permission questions for a space-backed repository, for pages, blog posts and space
 * descriptions, and for attachments through the content that owns them. Each check turns the
 * incoming Principal into a Confluence user by looking up its name through the user accessor. It
 * then asks the permission manager about the matching Confluence object. Repository checks go to
 * the space found by the repository key and accept only VIEW, while content checks accept VIEW and
 * EDIT. Unsupported repository or content types and any other permission value throw
 * IllegalArgumentException.
 */
package com.k15t.scroll.repository.confluence.permission;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;
import com.k15t.scroll.repository.confluence.ConfluenceBlogPost;
import com.k15t.scroll.repository.confluence.ConfluencePage;
import com.k15t.scroll.repository.confluence.ConfluenceSpaceDescription;
import com.k15t.scroll.repository.confluence.SimpleConfluenceRepository;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;

import java.security.Principal;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfluenceRepoPermissionHelper implements PermissionHelper {

    @Autowired
    private PermissionManager permissionManager;
    @Autowired
    private SpaceManager spaceManager;
    @Autowired
    private UserAccessor userAccessor;


    @Override
    public boolean hasPermission(Repository repository, Principal user, ContentPermission contentPermission) {
        // Only the simple space repository is accepted, because its key is used below as a space
        // key.
        if (!(repository instanceof SimpleConfluenceRepository)) {
            throw new IllegalArgumentException("Can only check permissions for ConfluenceSpaceRepository instances, "
                    + "but got '" + repository + "'.");
        }
        Space space = getSpaceOrFail(repository.getKey());

        // resolve principal to confluence domain user

        User confluenceUser = getConfluenceUser(user);
        return hasSpacePermission(space, confluenceUser, contentPermission);
    }

    /**
     * Looks the user up by name again. A null result returns false before the permission manager
     * is asked, so a null principal never gets space access here.
     */
    private boolean hasSpacePermission(Space space, Principal user, ContentPermission contentPermission) {
        User confluenceUser = getConfluenceUser(user);
        if (user == null) {
            return false;
        }

        // Only VIEW maps to a space permission; EDIT and any other value throw instead of
        // returning false.
        switch (contentPermission) {
            case VIEW:
                return permissionManager.hasPermission(confluenceUser, Permission.VIEW, space);
            default:
                throw new IllegalArgumentException(
                        "Permission type '" + contentPermission.name() + "' does not make sense in this context.");

        }
    }

    /**
     * Throws IllegalArgumentException instead of returning null, so callers can rely on a non-null
     * space.
     */
    private Space getSpaceOrFail(String spaceKey) {
        Space space = spaceManager.getSpace(spaceKey);
        if (space == null) {
            throw new IllegalArgumentException("No Space found for space '" + spaceKey + "'");
        }
        return space;
    }

    /**
     * A null principal gives null without asking the user accessor.
     */
    private User getConfluenceUser(Principal remoteUser) {
        return remoteUser != null ? userAccessor.getUserByName(remoteUser.getName()) : null;
    }


    @Override
    public boolean hasPermission(Content scrollPage, Principal user, ContentPermission contentPermission) {
        // Holds the wrapped Confluence object (page, blog post or space description) that the
        // permission manager checks; it is typed as Object because the three wrappers expose
        // different types.
        Object confluencePage = null;
        if (scrollPage instanceof ConfluencePage) {
            confluencePage = ((ConfluencePage) scrollPage).getConfluencePage();
        } else if (scrollPage instanceof ConfluenceBlogPost) {
            confluencePage = ((ConfluenceBlogPost) scrollPage).getConfluenceBlogPost();
        } else if (scrollPage instanceof ConfluenceSpaceDescription) {
            confluencePage = ((ConfluenceSpaceDescription) scrollPage).getSpaceDescription();
        } else {
            throw new IllegalArgumentException("Can only check permissions for instances of ConfluenceScrollPage," +
                    " ConfluenceBlogPost, and ConfluenceSpaceDescription, but got '" + scrollPage + "'."); //NON-NLS
        }
        // Unlike the space check, there is no null guard here, so the result for a null user is
        // left to the permission manager.
        User confluenceUser = getConfluenceUser(user);

        switch (contentPermission) {
            case VIEW:
                return permissionManager.hasPermission(confluenceUser, Permission.VIEW, confluencePage);
            case EDIT:
                return permissionManager.hasPermission(confluenceUser, Permission.EDIT, confluencePage);
            default:
                throw new IllegalArgumentException(
                        "Permission type '" + contentPermission.name() + "' does not make sense in this context.");
        }
    }

    @Override
    public boolean hasPermission(Attachment attachment, Principal user, ContentPermission contentPermission) {
        // An attachment gets exactly the permission of its owning content, so an attachment on an
        // unsupported content type throws the same IllegalArgumentException.
        return hasPermission(attachment.getOwningContent(), user, contentPermission);
    }
}
