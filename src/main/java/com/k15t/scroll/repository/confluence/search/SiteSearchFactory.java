package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.List;
import java.util.Set;

/**
 * Builds the Confluence site search for a search request.
 * <p>
 * The implementation matching the running Confluence version is loaded via {@link SiteSearchFactoryFactoryBean}.
 * </p>
 *
 * @see Confluence7SiteSearchFactory
 * @see Confluence8SiteSearchFactory
 */
public interface SiteSearchFactory {

  /**
   * The first two arguments and both paging values arrive unchanged from SearchUtil. The list of
   * must queries may be empty but is never null there.
   */
  ISearch buildSiteSearch(SearchQueryParameters searchQueryParameters,
      List<SearchQuery> mustQueries,
      Set<String> additionalFields,
      int startIndex,
      int maxResultsPerPage);
}
