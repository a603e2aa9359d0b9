package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The combined query drops only pages, and with the flag custom content, that lie in the listed
 * spaces and have none of the homepages as ancestor. Everything else matches one of the three
 * should clauses.
 */
class HomepageDescendantsSearchQueryBuilder {

   /**
    * Builds a {@link SearchQuery} that restricts pages in the selected spaces to descendants of the space homepages.
    *
    * @param spaceManager
    *           the space manager
    * @param spaceKeysToFilter
    *           The keys of the spaces to consider
    * @param filterCustomContent
    *           Set to true to apply the restriction to custom content as well
    * @return The SearchQuery
    */
   public static SearchQuery getInstance(SpaceManager spaceManager, Set<String> spaceKeysToFilter, boolean filterCustomContent) {

      // retrieve the homepage IDs for all spaces
      Set<String> homepageIds = new HashSet<>();
      // Unknown spaces and spaces without a homepage contribute no ID. Their pages then match only
      // if another listed homepage is an ancestor.
      for (String spaceKey : spaceKeysToFilter) {
         Space space = spaceManager.getSpace(spaceKey);
         if (space != null) {
            Page homepage = space.getHomePage();
            if (homepage != null) {
               homepageIds.add(homepage.getIdAsString());
            }
         }
      }

      // now that we have all the homepage IDs, get the SearchQuery
      return getInstance(spaceKeysToFilter, homepageIds, filterCustomContent);
   }

   /**
    * Builds a {@link SearchQuery} that restricts pages in particular spaces to descendants of the given homepages.
    *
    * @param spacesToFilterKeys
    *           The keys of the spaces to consider
    * @param homepageIds
    *           The IDs of the homepages whose descendants are kept
    * @param filterCustomContent
    *           Set to true to apply the restriction to custom content as well
    * @return The SearchQuery
    */
   public static SearchQuery getInstance(Set<String> spacesToFilterKeys, Set<String> homepageIds, boolean filterCustomContent) {

      // create the inner must_not query
      List<SearchQuery> filteredTypes = new ArrayList<>();
      // Only these types are restricted. Any other type, such as an attachment in a listed space,
      // passes this first clause.
      filteredTypes.add(new TermQuery("type", ContentTypeEnum.PAGE.getRepresentation()));
      if (filterCustomContent) {
         filteredTypes.add(new TermQuery("type", ContentTypeEnum.CUSTOM.getRepresentation()));
      }
      SearchQuery typeNotFiltered = BooleanQuery.builder()
            .addMustNot(filteredTypes)
            .build();

      // create a query to match all content outside of the filtered spaces
      SearchQuery outsideOfTheFilteredSpaces = BooleanQuery.builder()
            .addMustNot(new InSpaceQuery(spacesToFilterKeys))
            .build();

      // get a query that will match all content that has
      // one of the homepages as an ancestor
      SearchQuery hasOneOfTheHomepageIdsAsAncestor = BooleanQuery.builder()
            .addShould(homepageIds.stream().map(homePageId -> new TermQuery("ancestorIds", homePageId)).collect(Collectors.toList()))
            .build();

      // combine the three inner queries
      return BooleanQuery.builder()
               .addShould(new SearchQuery[] {typeNotFiltered, outsideOfTheFilteredSpaces, hasOneOfTheHomepageIdsAsAncestor})
               .build();
   }
}
