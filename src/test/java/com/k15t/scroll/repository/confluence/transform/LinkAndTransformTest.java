/*
 * Checks link handling around Confluence content: rendering with links rewritten through a
 * ContentTransformationHandler, the link forms ConfluenceLinkResolver maps to pages, blog posts
 * and attachments, and the repository's own resolver, which resolves targets only in its space.
 * The pages a, a2, b and post1, the store and BASE_URL come from PluginTestBase, and each test
 * adds attachments to the shared store.
 */
package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.k15t.scroll.repository.confluence.PluginTestBase;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class LinkAndTransformTest extends PluginTestBase {

    /**
     * Writes each resolved target as page: or file: plus its title or file name, so the expected
     * output shows which object each link resolved to.
     */
    private static final ContentTransformationHandler HANDLER = new ContentTransformationHandler() {
        @Override
        public String getLink(Content content) {
            return "page:" + content.getTitle();
        }

        @Override
        public String getLink(com.k15t.scroll.runtime.api.content.repository.Attachment attachment) {
            return "file:" + attachment.getFileName();
        }
    };

    @Test
    public void rendersContentAndRewritesResolvedLinks() {
        Attachment notes = store.addAttachment(a, "my notes.txt", "text/plain", new byte[0]);
        // Four links: a display path, the attachment's own URL path, a viewpage link whose pageId
        // is followed by an escaped &amp; parameter, and a display path to Missing, which resolves
        // to nothing.
        String body = "<p><a href=\"/display/DOC/Getting+Started\">a</a> <img src=\"" + notes.getUrlPath() + "\"/>"
                + " <a href=\"/pages/viewpage.action?pageId=" + post1.getId() + "&amp;x=1\">p</a>"
                + " <a href=\"/display/DOC/Missing\">m</a></p>";
        b.setBodyAsString(body);
        Content content = repository.getContent(b.getIdAsString());

        // Without a handler the stored body comes back unchanged; with one, the three resolved
        // links are rewritten and the unresolved one keeps its href.
        assertEquals(body, content.getContent());
        assertEquals("<p><a href=\"page:Getting Started\">a</a> <img src=\"file:my notes.txt\"/>"
                + " <a href=\"page:Post 1\">p</a> <a href=\"/display/DOC/Missing\">m</a></p>", content.getContent(HANDLER));
    }

    @Test
    public void resolvesEachLinkForm() {
        ConfluenceLinkResolver resolver = bean(ConfluenceLinkResolver.class);
        assertSame(a, resolver.getAbstractPageForLink(BASE_URL + "/display/DOC/Getting+Started"));
        assertSame(a, resolver.getAbstractPageForLink("/display/DOC/Getting%20Started#intro"));
        // Blog post paths carry the posting date, so the same title under another date resolves to
        // nothing.
        assertSame(post1, resolver.getAbstractPageForLink("/display/DOC/2026/12/01/Post+1"));
        assertNull(resolver.getAbstractPageForLink("/display/DOC/2026/12/02/Post+1"));
        assertSame(b, resolver.getAbstractPageForLink(BASE_URL + "/pages/viewpage.action?pageId=" + b.getId()));
        assertNull(resolver.getAbstractPageForLink("/spaces/viewspace.action?key=DOC"));
        assertNull(resolver.getAbstractPageForLink(null));

        Attachment notes = store.addAttachment(a, "notes.txt", "text/plain", new byte[0]);
        // A query string after the attachment path is ignored; a file name not attached to that
        // page, or an unknown page id, gives null.
        assertSame(notes, resolver.getAttachmentForLink(BASE_URL + notes.getUrlPath() + "?version=1"));
        assertNull(resolver.getAttachmentForLink("/download/attachments/" + a.getId() + "/other.txt"));
        assertNull(resolver.getAttachmentForLink("/download/attachments/999/notes.txt"));
    }

    @Test
    public void resolvesLinksWithinTheRepositorySpaceOnly() {
        ReferenceResolver resolver = (ReferenceResolver) repository;
        Content page = repository.getContent(a2.getIdAsString());
        // The page's own URL resolves back to an equal Content, while a page in another space and
        // its attachment resolve to null through this resolver.
        assertEquals(page, resolver.getContentForLink(page.getUrl()));

        Space other = store.addSpace("OTHER", "Other", "");
        Page foreign = store.add(new Page(other, "Foreign", ""));
        assertNull(resolver.getContentForLink(foreign.getUrlPath()));
        Attachment foreignFile = store.addAttachment(foreign, "f.txt", "text/plain", new byte[0]);
        assertNull(resolver.getAttachmentForLink(foreignFile.getUrlPath()));

        Attachment notes = store.addAttachment(a2, "notes.txt", "text/plain", new byte[0]);
        assertEquals(page, resolver.getAttachmentForLink(notes.getUrlPath()).getOwningContent());
    }
}
