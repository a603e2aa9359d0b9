/*
 * Builds a paged content search for site search from the inherited site search query, wrapped for
 * boosting, plus a filter that every hit must pass. The filter always includes the site search
 * permission filter. It adds label, active-user and archived-space filters depending on the query
 * parameters. The resulting search carries the parameters' sort order with the given start index
 * and page size.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.BoostingQuery;
import com.atlassian.confluence.search.v2.searchfilter.ActiveUserSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.ArchivedSpacesSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.BooleanSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.LabelsSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.spaces.SpaceManager;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class Confluence7SiteSearchFactory extends AbstractSiteSearchFactory implements SiteSearchFactory {

    @Autowired
    private SpaceManager spaceManager;

    @Override
    public ISearch buildSiteSearch(SearchQueryParameters queryParams,
                                   List<SearchQuery> additionalMustQueries,
                                   Set<String> additionalFields,
                                   int startIndex,
                                   int pageSize) {
        // Parameters are required and the start index must not be negative; both checks throw
        // IllegalArgumentException before any query is built.
        if (queryParams == null) {
            throw new IllegalArgumentException("queryParams cannot be null");
        }

        if (startIndex < 0) {
            throw new IllegalArgumentException("Start index must be greater than or equal to 0");
        }

        BooleanQuery.Builder builder =
                siteSearchQuery(queryParams, additionalMustQueries, additionalFields);

        BooleanSearchFilter.Builder filterBuilder = BooleanSearchFilter.builder();

        // Add label filter
        Set<String> nonEmptyLabels =
                queryParams.getLabels()
                        .stream()
                        .filter(StringUtils::isNotEmpty)
                        .collect(Collectors.toSet());
        // Empty labels are dropped first, so a label set holding only empty strings adds no label
        // filter.
        if (!nonEmptyLabels.isEmpty()) {
            filterBuilder.addMust(new LabelsSearchFilter(nonEmptyLabels));
        }

        // Add active user filter
        if (queryParams.getContentTypes().size() == 1 &&
                queryParams
                        .getContentTypes()
                        .contains(ContentTypeEnum.PERSONAL_INFORMATION)) {
            // Added only when personal information is the one and only content type; with two
            // types, even if one of them is personal information, this filter is not added.
            filterBuilder.addMust(ActiveUserSearchFilter.getInstance());
        }

        // Add archived spaces filter
        if (queryParams.isOnlyArchivedSpaces()) {
            // Only-archived takes precedence. Otherwise archived spaces are excluded only when
            // they were not asked for and no space keys were given, so a search over explicitly
            // named spaces adds no archived filter at all.
            filterBuilder.addMust(new ArchivedSpacesSearchFilter(true, spaceManager));
        } else if (!queryParams.isIncludeArchivedSpaces() &&
                (queryParams.getSpaceKeys() == null ||
                        queryParams.getSpaceKeys().isEmpty())) {
            filterBuilder.addMust(new ArchivedSpacesSearchFilter(false, spaceManager));
        }

        // The permission filter is added in every case, after the optional filters.
        filterBuilder.addMust(SiteSearchPermissionsSearchFilter.getInstance());

        // The built boolean query is wrapped together with the parameters for boosting.
        SearchQuery query = new BoostingQuery(builder.build(), queryParams);

        return new ContentSearch(query,
                queryParams.getSort(),
                filterBuilder.build(),
                startIndex,
                pageSize);

    }

}
