/*
 * Checks permission answers at three levels: the repository (the space), a page, and an attachment
 * on that page. The users have view on the space, edit on one page, or nothing. It also checks
 * that unsupported checks throw IllegalArgumentException. These are an edit check on the
 * repository and a check on content that does not come from this plugin.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.security.Permission;
import com.atlassian.user.User;
import com.k15t.scroll.repository.confluence.permission.ConfluenceRepoPermissionHelper;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PermissionTest extends PluginTestBase {

    @Test
    public void checksRepositoryContentAndAttachmentPermissions() {
        User reader = store.addUser("reader");
        User editor = store.addUser("editor");
        User stranger = store.addUser("stranger");
        // View is granted on the space as a whole, while edit is granted only on page a.
        store.grant(reader, Permission.VIEW, space);
        store.grant(editor, Permission.EDIT, a);
        store.addAttachment(a, "notes.txt", "text/plain", new byte[0]);

        assertTrue(repository.hasPermission(reader, ContentPermission.VIEW));
        assertFalse(repository.hasPermission(stranger, ContentPermission.VIEW));
        // A null user is denied with false rather than rejected with an exception.
        assertFalse(repository.hasPermission(null, ContentPermission.VIEW));

        Content page = repository.getContent(a.getIdAsString());
        assertTrue(page.hasPermission(reader, ContentPermission.VIEW));
        // View on the space does not imply edit on its pages.
        assertFalse(page.hasPermission(reader, ContentPermission.EDIT));
        assertTrue(page.hasPermission(editor, ContentPermission.EDIT));
        assertFalse(page.hasPermission(null, ContentPermission.VIEW));
        Attachment attachment = page.getAttachments().get(0);
        // The attachment's answer follows its owning page, so the editor of a can edit notes.txt.
        assertTrue(attachment.hasPermission(editor, ContentPermission.EDIT));
        assertFalse(attachment.hasPermission(stranger, ContentPermission.VIEW));
        // View on the space also covers the space description.
        assertTrue(repository.getContent(space.getDescription().getIdAsString()).hasPermission(reader, ContentPermission.VIEW));
    }

    @Test
    public void rejectsUnsupportedChecks() {
        User reader = store.addUser("reader");
        try {
            repository.hasPermission(reader, ContentPermission.EDIT);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A dynamic proxy implementing Content whose handler returns "foreign" for every call, so
        // the object is not backed by a Confluence entity.
        Content foreign = (Content) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Content.class},
                (proxy, method, args) -> "foreign");
        try {
            // The helper is created through the context so its dependencies are injected, and it
            // must reject the proxy.
            bean(ConfluenceRepoPermissionHelper.class).hasPermission(foreign, reader, ContentPermission.VIEW);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
