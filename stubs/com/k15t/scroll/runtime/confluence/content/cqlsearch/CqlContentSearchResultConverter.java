// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.confluence.content.cqlsearch;

import com.atlassian.confluence.api.model.search.SearchResult;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.Set;

public interface CqlContentSearchResultConverter {

    Set<String> requireExpansions();

    Content convert(SearchResult<?> rawSearchResult, CqlContentSearchRequest request);
}
