/*
 * Checks the repository API against the fixture space. It covers creation by space key, lookup by
 * id with its filters, the home page, pages by title and blog posts by day, metadata, attachments
 * and labels. Several tests change the store after the repository was created. The expected
 * results then show that lookups read the store as it is at call time.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.TinyUrl;
import com.atlassian.confluence.spaces.Space;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RepositoryTest extends PluginTestBase {

    @Test
    public void createsRepositoriesForExistingSpacesOnly() {
        assertEquals("DOC", repository.getKey());
        assertEquals("Documentation", repository.getName());
        try {
            // A key with no matching space fails with RepositoryException instead of giving an
            // empty repository.
            factory.createRepository("NOPE", null);
            fail();
        } catch (RepositoryException expected) {
        }
        // A key starting with a tilde gets an empty property list, while DOC-1 and null both get
        // null.
        assertEquals(Collections.emptyList(), factory.getAvailableProperties("~jdoe"));
        assertNull(factory.getAvailableProperties("DOC-1"));
        assertNull(factory.getAvailableProperties(null));
    }

    @Test
    public void looksUpContentById() {
        assertEquals(Content.Type.PAGE, repository.getContent(a.getIdAsString()).getType());
        assertEquals("Post 1", repository.getContent(post1.getIdAsString()).getTitle());
        // The description has its own wrapper type and returns the stored HTML unchanged.
        Content description = repository.getContent(space.getDescription().getIdAsString());
        assertTrue(description instanceof ConfluenceSpaceDescription);
        assertEquals("<p>About DOC</p>", description.getContent());

        // An id that is not numeric gives null rather than a parse error.
        assertNull(repository.getContent("abc"));
        b.setDeleted(true);
        // Deleted content is hidden from lookup by id, and the draft in the next step is hidden
        // the same way.
        assertNull(repository.getContent(b.getIdAsString()));
        a1.setDraft(true);
        assertNull(repository.getContent(a1.getIdAsString()));
        Space other = store.addSpace("OTHER", "Other", "");
        Page moved = store.add(new Page(other, "Moved", ""));
        // Once a2x's latest version sits in another space, the id no longer resolves within this
        // repository and gives null.
        a2x.setLatestVersion(moved);
        assertNull(repository.getContent(a2x.getIdAsString()));
    }

    @Test
    public void findsHomePagePagesByTitleAndBlogPostsByDay() {
        Content homePage = repository.getHomePage();
        assertEquals("Home", homePage.getTitle());
        assertTrue(homePage.isHomePage());
        assertEquals(a.getIdAsString(), repository.getPage("Getting Started").getId());
        assertNull(repository.getPage("Missing"));
        assertEquals(post2.getIdAsString(), repository.getBlogPost("Post 2", LocalDate.of(2026, 12, 5)).getId());
        // The posting day must match exactly, so a search one day later finds nothing.
        assertNull(repository.getBlogPost("Post 2", LocalDate.of(2026, 12, 6)));
    }

    @Test
    public void reportsMetadata() {
        // Version, comment and labels are set on the entity before lookup, and the wrapper reports
        // them as they are.
        a.setVersion(3);
        a.setVersionComment("typos");
        a.getLabels().add(new Label("howto"));
        Content page = repository.getContent(a.getIdAsString());
        // The space in the title is encoded as a plus sign in the display URL.
        assertEquals(BASE_URL + "/display/DOC/Getting+Started", page.getUrl());
        assertEquals(BASE_URL + "/x/" + new TinyUrl(a).getIdentifier(), page.getShortUrl());
        assertEquals("3", page.getRevision());
        assertEquals("typos", page.getRevisionComment());
        // Without a creator the wrapper gives null, and after a creator is set on the entity the
        // same wrapper reports the username.
        assertNull(page.getCreator());
        a.setCreator(store.addUser("jdoe"));
        assertEquals("jdoe", page.getCreator());
        assertEquals(Arrays.asList("howto"), page.getLabels());
        // Blog post URLs put the posting day as year/month/day between the space key and the
        // title.
        assertEquals(BASE_URL + "/display/DOC/2026/12/01/Post+1", repository.getContent(post1.getIdAsString()).getUrl());
    }

    @Test
    public void listsAttachmentsOfPagesPostsAndTheDescription() throws Exception {
        store.addAttachment(a, "notes.txt", "text/plain", "abc".getBytes(StandardCharsets.UTF_8));
        store.addAttachment(post1, "post.png", "image/png", new byte[] {1});
        // Attachments go on a page, a blog post and the space description, to check that each kind
        // of owner lists them.
        store.addAttachment(space.getDescription(), "logo.png", "image/png", new byte[] {2});

        Content page = repository.getContent(a.getIdAsString());
        Attachment attachment = page.getAttachments().get(0);
        assertEquals("notes.txt", attachment.getFileName());
        assertEquals("text/plain", attachment.getContentType());
        assertEquals("abc", new String(attachment.getContentAsStream().readAllBytes(), StandardCharsets.UTF_8));
        // The owning content compares equal to the wrapper the attachment was listed from.
        assertEquals(page, attachment.getOwningContent());
        assertEquals("post.png", repository.getContent(post1.getIdAsString()).getAttachments().get(0).getFileName());
        Content description = repository.getContent(space.getDescription().getIdAsString());
        assertEquals(description, description.getAttachments().get(0).getOwningContent());
        // Content with no attachments gives an empty list, not null.
        assertTrue(repository.getContent(b.getIdAsString()).getAttachments().isEmpty());
    }

    @Test
    public void listsLabelsAndContentByLabel() {
        a.getLabels().add(new Label("howto"));
        post1.getLabels().add(new Label("howto"));
        b.getLabels().add(new Label("howto"));
        b.getLabels().add(new Label("draft"));
        // B is deleted but keeps its labels, so its draft label still appears in the content label
        // list, while B itself is left out of getContentByLabel.
        b.setDeleted(true);
        store.addTeamLabel("DOC", "team-docs");

        assertEquals(Arrays.asList("howto", "draft"), repository.getAllContentLabels());
        // Team labels are separate from content labels: getLabels lists only them, and
        // getAllContentLabels never includes them.
        assertEquals(Arrays.asList("team-docs"), repository.getLabels());
        List<String> titles = repository.getContentByLabel("howto").stream().map(Content::getTitle).collect(Collectors.toList());
        // Results keep page a before post 1, and the deleted page B is excluded.
        assertEquals(Arrays.asList("Getting Started", "Post 1"), titles);
        assertTrue(repository.getContentByLabel("unknown").isEmpty());
        assertFalse(repository.getAllContentLabels().contains("team-docs"));
    }
}
