/*
 * Holds one page of search results for the runtime API. Start index and page size are copied from
 * the request at construction, total and items are passed in, and the highlighting switch and
 * search words are forwarded to the formatter and the Confluence results.
 */
package com.k15t.scroll.repository.confluence.search;

import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.Collections;
import java.util.List;

public class ConfluenceSearchResults implements SearchResults {
   private final long start;
   private final long max;
   private final long total;
   private final List<SearchResultItem> results;
   private final SearchResultFormatter formatter;
   private final com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults;


   public ConfluenceSearchResults(SearchRequest searchRequest, List<SearchResultItem> results, long total, SearchResultFormatter formatter, com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults) {
      // These come from the request, not from results. A last page can hold fewer items than max.
      this.start = searchRequest.getStartIndex();
      this.max = searchRequest.getMaxResultsPerPage();
      this.total = total;
      // The list reference is stored as given, without copying.
      this.results = results;
      this.formatter = formatter;
      this.confluenceSearchResults = confluenceSearchResults;
   }

   public long getMaxResultsPerPage() {
      return max;

   }

   @Deprecated
   public List<SearchResultItem> getResults() {
      return getItems();
   }

   public List<SearchResultItem> getItems() {
      return results;
   }

   public long getStartIndex() {
      return start;
   }

   public long getTotal() {
      return total;
   }

   @Override
   public void enableHighlights(boolean enabled) {
      // This changes the formatter's state, so it affects later formatting by any item that holds
      // the same formatter instance.
      formatter.setHighlightingEnabled(enabled);
   }

   @Override
   public List<String> getSearchWords() {
      // Null Confluence results give an empty word list.
      return confluenceSearchResults != null ? confluenceSearchResults.getSearchWords() : Collections.emptyList();
   }
}
