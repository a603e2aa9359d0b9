/*
 * Turns a runtime search request into a Confluence ISearch and turns Confluence search results
 * back into runtime search results. On the way in, request fields become SearchQueryParameters
 * with relevance sorting. Any repository filter and the caller's extra queries become required
 * ("must") queries, and SiteSearchFactory assembles the paged search. On the way out, one
 * formatter built from the query string is shared by every result item and the results wrapper.
 * Each item and the wrapper is autowired from the bean factory. All methods are static and keep no
 * state between calls.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.sort.RelevanceSort;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class SearchUtil {

  /**
   * Prepended to any label that lacks it, so "docs" becomes "global:docs" while "global:docs"
   * stays unchanged.
   */
  private static final String LABEL_PREFIX_DEFAULT = "global:";

  /**
   * Shorthand for the full overload with no extra must queries and custom content disallowed.
   */
  public static ISearch convertToConfluenceSearch(SearchRequest searchRequest,
      SpaceManager spaceManager,
      SiteSearchFactory siteSearchFactory) {

    return convertToConfluenceSearch(searchRequest, null, false, spaceManager, siteSearchFactory);
  }

  /**
   * allowCustomContent is used twice: it adds ContentTypeEnum.CUSTOM to the searched types and is
   * handed to the homepage-descendants query.
   */
  public static ISearch convertToConfluenceSearch(SearchRequest searchRequest,
      @Nullable List<SearchQuery> additionalMustQueries,
      boolean allowCustomContent,
      SpaceManager spaceManager,
      SiteSearchFactory siteSearchFactory) {

    SearchQueryParameters searchQueryParameters = getSearchQueryParameters(searchRequest, allowCustomContent);

    List<SearchQuery> mustQueries = new ArrayList<>();
    // Must not be null, since isEmpty is called on it directly; an empty set adds no descendant
    // restriction.
    Set<String> repositoriesToFilter = searchRequest.getRepositoriesToFilter();
    if (!repositoriesToFilter.isEmpty()) {
      mustQueries.add(HomepageDescendantsSearchQueryBuilder.getInstance(spaceManager, repositoriesToFilter,
          allowCustomContent));
    }

    // Null and an empty list both leave the must queries unchanged.
    if (additionalMustQueries != null) {
      mustQueries.addAll(additionalMustQueries);
    }

    // Additional fields, start index and page size pass through unchanged.
    return siteSearchFactory.buildSiteSearch(searchQueryParameters, mustQueries,
        searchRequest.getAdditionalFields(), searchRequest.getStartIndex(), searchRequest.getMaxResultsPerPage());
  }

  private static SearchQueryParameters getSearchQueryParameters(SearchRequest searchRequest,
      boolean allowCustomContent) {
    SearchQueryParameters searchQueryParameters = new SearchQueryParameters(searchRequest.getQueryString());
    searchQueryParameters.setContentTypes(convertToContentTypeEnums(searchRequest.getContentTypes(), allowCustomContent));
    searchQueryParameters.setSpaceKeys(searchRequest.getRepositoryKeys());
    searchQueryParameters.setLabels(addLabelPrefixIfAbsent(searchRequest.getLabels()));
    searchQueryParameters.setSort(new RelevanceSort());
    return searchQueryParameters;
  }

  private static Set<ContentTypeEnum> convertToContentTypeEnums(Set<ContentType> contentTypes, boolean allowCustomContent) {
    Set<ContentTypeEnum> convertedTypes = new HashSet<>();
    // The input set must be non-null. Types that map to the same enum collapse into one entry of
    // the result set.
    for (ContentType contentType : contentTypes) {
      convertedTypes.add(ConfluenceContentTypeUtil.toContentTypeEnum(contentType));
    }
    if (allowCustomContent) {
      convertedTypes.add(ContentTypeEnum.CUSTOM);
    }
    return convertedTypes;
  }

  /**
   * Result is a new set, so two inputs such as "a" and "global:a" end up as a single label.
   */
  private static Set<String> addLabelPrefixIfAbsent(Set<String> labels) {
    return labels.stream()
        .map(label -> label.startsWith(LABEL_PREFIX_DEFAULT) ? label : LABEL_PREFIX_DEFAULT + label)
        .collect(Collectors.toSet());
  }

  /**
   * Uses ConfluenceSearchResultItem's constructor as the item creator.
   */
  public static SearchResults transformToRuntimeSearchResults(AutowireCapableBeanFactory autowireCapableBeanFactory,
      SearchRequest searchRequest,
      Repository repository,
      com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults) {

    return transformToRuntimeSearchResults(autowireCapableBeanFactory, searchRequest, repository, confluenceSearchResults,
        ConfluenceSearchResultItem::new);
  }

  public static SearchResults transformToRuntimeSearchResults(AutowireCapableBeanFactory autowireCapableBeanFactory,
      SearchRequest searchRequest,
      Repository repository,
      com.atlassian.confluence.search.v2.SearchResults confluenceSearchResults,
      SearchResultItemCreator searchResultItemCreator) {

    // Built once from the query string and passed to every item as well as to the results wrapper.
    SearchResultFormatter formatter = SearchResultFormatterFactory.create(searchRequest.getQueryString());
    List<SearchResultItem> results = transformResultItems(autowireCapableBeanFactory, confluenceSearchResults.getAll(),
        formatter, repository, searchResultItemCreator);

    // The total comes from Confluence's unfiltered count, not from the size of the converted list.
    // The raw Confluence results are kept in the wrapper as well.
    ConfluenceSearchResults searchResults =
        new ConfluenceSearchResults(searchRequest, results, confluenceSearchResults.getUnfilteredResultsCount(), formatter,
            confluenceSearchResults);
    // Injection happens after construction, so the constructor cannot rely on autowired
    // dependencies.
    autowireCapableBeanFactory.autowireBean(searchResults);
    return searchResults;
  }

  private static List<SearchResultItem> transformResultItems(AutowireCapableBeanFactory autowireCapableBeanFactory,
      List<SearchResult> rawResults,
      SearchResultFormatter formatter,
      Repository repository,
      SearchResultItemCreator searchResultItemCreator) {

    // Presized to the raw count; items keep Confluence's order.
    List<SearchResultItem> searchResultItems = new ArrayList<>(rawResults.size());
    for (SearchResult rawResult : rawResults) {
      SearchResultItem searchResultItem = searchResultItemCreator.newSearchResultItem(rawResult, formatter, repository);
      // Each created item is autowired separately, so the creator does not need to inject anything
      // itself.
      autowireCapableBeanFactory.autowireBean(searchResultItem);
      searchResultItems.add(searchResultItem);
    }
    return searchResultItems;
  }

  /**
   * Lets callers supply their own result item type in place of the default one.
   */
  public interface SearchResultItemCreator {
    SearchResultItem newSearchResultItem(SearchResult rawResult, SearchResultFormatter formatter, Repository repository);
  }
}
