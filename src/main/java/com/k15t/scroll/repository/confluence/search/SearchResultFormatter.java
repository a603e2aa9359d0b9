/*
 * Formats a search result's title and summary, optionally limited to a maximum length, with
 * highlighting toggled; HIGHLIGHT_SPAN holds an opening span tag.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.SearchResult;

public interface SearchResultFormatter {

   String HIGHLIGHT_SPAN = "<span class=\"sp-search-highlight\">";

   void setHighlightingEnabled(boolean enabled);

   String formatTitle(SearchResult searchResult, int maxLength);

   String formatTitle(SearchResult searchResult);

   String formatSummary(SearchResult searchResult, int maxLength);
}
