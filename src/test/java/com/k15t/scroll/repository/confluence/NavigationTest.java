/*
 * Checks navigation between wrapped content over the fixture tree and blog posts. It covers
 * parent, children and ancestors, and next and previous steps in pre-order across the page tree.
 * For blog posts, next and previous follow the posting date.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class NavigationTest extends PluginTestBase {

    /**
     * Fetches the runtime wrapper for a fixture entity through the repository by its string id.
     */
    private Content content(ContentEntityObject page) {
        return repository.getContent(page.getIdAsString());
    }

    private static List<String> titles(List<? extends Content> contents) {
        return contents.stream().map(Content::getTitle).collect(Collectors.toList());
    }

    @Test
    public void navigatesThePageTree() {
        assertEquals("A2", content(a2x).getParent().getTitle());
        // The home page is the root, so it has no parent.
        assertNull(content(home).getParent());
        assertEquals(Arrays.asList("A1", "A2"), titles(content(a).getChildren()));
        assertFalse(content(b).hasChildren());
        // Ancestors run from the root down to the direct parent, and the page itself is not
        // included.
        assertEquals(Arrays.asList("Home", "Getting Started", "A2"), titles(content(a2x).getAncestors()));
    }

    @Test
    public void walksPagesInPreOrder() {
        // Pre-order over the tree is Home, Getting Started, A1, A2, A2X, B, and each assertion
        // checks one step of that sequence in both directions.
        assertEquals("Getting Started", content(home).getNext().getTitle());
        assertEquals("A1", content(a).getNext().getTitle());
        assertEquals("A2", content(a1).getNext().getTitle());
        assertEquals("B", content(a2x).getNext().getTitle());
        // B is last in pre-order, so it has no next, and Home is first, so it has no previous.
        assertNull(content(b).getNext());

        assertEquals("A2X", content(b).getPrevious().getTitle());
        assertEquals("A1", content(a2).getPrevious().getTitle());
        assertEquals("Getting Started", content(a1).getPrevious().getTitle());
        assertNull(content(home).getPrevious());
        // wrappers returned by navigation are wired for further use
        assertEquals(BASE_URL + "/display/DOC/A2X", content(b).getPrevious().getUrl());
    }

    @Test
    public void navigatesBlogPostsByPostingDate() {
        Content middle = content(post2);
        assertEquals("Post 1", middle.getPrevious().getTitle());
        assertEquals("Post 3", middle.getNext().getTitle());
        // Next followed by previous returns to the starting post, so the date order is the same
        // both ways.
        assertEquals("Post 2", middle.getNext().getPrevious().getTitle());
        assertNull(content(post1).getPrevious());
        assertNull(content(post3).getNext());
    }
}
