// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.search;

import java.util.List;

public interface SearchResults {

    List<SearchResultItem> getItems();

    List<SearchResultItem> getResults();

    long getStartIndex();

    long getMaxResultsPerPage();

    long getTotal();

    void enableHighlights(boolean enabled);

    List<String> getSearchWords();
}
