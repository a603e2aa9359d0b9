/*
 * Runs searches through the repository against the in-memory store and checks how hits become
 * runtime result items. It covers type, wrapped object, highlighted title and description, paging,
 * and content properties. The last test builds a Confluence result set by hand and passes it
 * straight to SearchUtil to cover user status hits.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.bonnie.Handle;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.user.User;
import com.k15t.scroll.repository.confluence.ConfluenceAttachment;
import com.k15t.scroll.repository.confluence.PluginTestBase;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RepositorySearchTest extends PluginTestBase {

    @Test
    public void searchesAndFormatsResults() throws Exception {
        // After this setup, "install" appears in page a's body, in an attachment's file name and
        // in a user's name, which gives the three hits checked below.
        a.setBodyAsString("<p>Install the plugin.</p>");
        store.addAttachment(b, "install.txt", "text/plain", new byte[0]);
        User installer = store.addUser("installer");

        SearchResults results = repository.search(new SearchRequest("install"));
        List<SearchResultItem> items = results.getItems();
        assertEquals(3, items.size());
        assertEquals(3, results.getTotal());
        // The search words are reported as parsed from the request, in lower case.
        assertEquals(Arrays.asList("install"), results.getSearchWords());

        SearchResultItem page = items.get(0);
        assertEquals(ContentType.PAGE, page.getType());
        // A page hit carries the original entity itself, while an attachment hit is wrapped in
        // ConfluenceAttachment.
        assertSame(a, page.getObject());
        assertEquals("Getting Started", page.getDisplayTitle());
        // The description is taken from the body with its markup removed, and the match is
        // highlighted.
        assertEquals("<span class=\"sp-search-highlight\">Install</span> the plugin.", page.getDescription());
        assertTrue(items.get(1).getObject() instanceof ConfluenceAttachment);
        assertEquals(ContentType.USER, items.get(2).getType());
        assertSame(installer, items.get(2).getObject());

        // Turning highlights off on the result set changes items that were already fetched: the
        // description falls back to Confluence's own highlight span.
        results.enableHighlights(false);
        assertEquals("<span class=\"search-highlight\">Install</span> the plugin.", page.getDescription());
    }

    @Test
    public void pagesResults() throws Exception {
        SearchRequest request = new SearchRequest("text");
        // Each of the six pages has "text" in its body, so start index 2 with three per page
        // returns the third to fifth hit, starting with A1. Markup is stripped from the display
        // title before comparing.
        request.setStartIndex(2);
        request.setMaxResultsPerPage(3);
        SearchResults results = repository.search(request);
        assertEquals(2, results.getStartIndex());
        assertEquals(3, results.getMaxResultsPerPage());
        assertEquals(6, results.getTotal());
        assertEquals("A1", results.getItems().get(0).getDisplayTitle().replaceAll("<[^>]*>", ""));
        assertEquals(3, results.getItems().size());

        // A negative start index fails with a SearchException that wraps IllegalArgumentException.
        request.setStartIndex(-1);
        try {
            repository.search(request);
            fail();
        } catch (SearchException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void readsPropertiesStringBeforeText() throws Exception {
        Page page = a;
        // The same key is set as a string property and as a text property, and the string value is
        // the one returned. A key with only a text value falls back to it, and an unknown key
        // gives null.
        store.setProperty(page, "status", "string value", false);
        store.setProperty(page, "status", "text value", true);
        store.setProperty(page, "notes", "text only", true);
        SearchResultItem item = repository.search(new SearchRequest("Getting")).getItems().get(0);
        assertEquals("string value", item.getProperty("status"));
        assertEquals("text only", item.getProperty("notes"));
        assertEquals(null, item.getProperty("missing"));
    }

    @Test
    public void wrapsStatusHits() {
        // A bare content entity with the URL path /status, stored so that the hit's handle
        // resolves to it.
        ContentEntityObject status = store.add(new ContentEntityObject() {
            public String getUrlPath() {
                return "/status";
            }
        });
        // One hit of type userstatus, a total of 1 and the single search word "status".
        com.atlassian.confluence.search.v2.SearchResults hits = new com.atlassian.confluence.search.v2.SearchResults(
                Arrays.asList(new SearchResult("userstatus", "Status", "", new Handle(status.getId()), Collections.emptyMap())),
                1, Arrays.asList("status"));
        SearchResultItem item = SearchUtil.transformToRuntimeSearchResults(context.getAutowireCapableBeanFactory(),
                new SearchRequest("status"), repository, hits).getItems().get(0);
        // The userstatus type maps to STATUS, and the item carries the stored entity itself rather
        // than a wrapper.
        assertEquals(ContentType.STATUS, item.getType());
        assertSame(status, item.getObject());
    }
}
