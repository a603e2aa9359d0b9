/*
 * Checks how the CQL search result converter turns API search hits into runtime content. A page
 * hit with a space is looked up by id, a space hit becomes the repository description, and a hit
 * with no space or of another kind gives null. It also checks that the converter asks for the
 * content.space expansion, and that it fails once the space is gone.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.api.model.content.ContentId;
import com.atlassian.confluence.api.model.search.SearchResult;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchRequest;
import com.k15t.scroll.runtime.confluence.content.cqlsearch.CqlContentSearchResultConverter;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class CqlContentSearchResultConverterTest extends PluginTestBase {

    /**
     * Wraps the entity in an API search result and converts it with a default request through the
     * plugin's converter bean.
     */
    private Content convert(Object entity) {
        return context.getBean(CqlContentSearchResultConverter.class)
                .convert(new SearchResult<>(entity), new CqlContentSearchRequest());
    }

    @Test
    public void convertsContentAndSpaceResults() {
        assertEquals(Collections.singleton("content.space"),
                context.getBean(CqlContentSearchResultConverter.class).requireExpansions());
        com.atlassian.confluence.api.model.content.Space apiSpace = new com.atlassian.confluence.api.model.content.Space("DOC");
        Content page = convert(new com.atlassian.confluence.api.model.content.Content(ContentId.of(a.getId()), apiSpace));
        assertEquals("Getting Started", page.getTitle());
        assertEquals(Content.Type.REPOSITORY_DESCRIPTION, convert(apiSpace).getType());
        // The id names an existing page, yet a content hit without a space converts to null.
        assertNull(convert(new com.atlassian.confluence.api.model.content.Content(ContentId.of(a.getId()), null)));
        // A hit that is neither content nor a space gives null rather than an exception.
        assertNull(convert("a comment"));
    }

    @Test
    public void failsForASpaceThatNoLongerExists() {
        // The space is removed after startup, so the space hit can no longer be resolved and must
        // raise RepositoryException instead of returning null.
        store.removeSpace("DOC");
        try {
            convert(new com.atlassian.confluence.api.model.content.Space("DOC"));
            fail();
        } catch (RepositoryException expected) {
        }
    }
}
