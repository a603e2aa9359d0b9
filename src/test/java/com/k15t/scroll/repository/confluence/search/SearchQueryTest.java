/*
 * Checks how a plugin search request becomes Confluence site-search input. It covers SearchUtil
 * turning a SearchRequest into SearchQueryParameters plus extra must queries, the
 * homepage-descendant restriction query, and the two site-search factories, which put the same
 * restrictions into must queries (Confluence8SiteSearchFactory) or into must filters
 * (Confluence7SiteSearchFactory). The convert helper gives SearchUtil a callback that only records
 * what it receives in two fields, so each assertion reads the state left by the latest convert
 * call. The factory helpers unwrap the built ContentSearch down to its list of must clauses. The
 * context, home and bean used here come from PluginTestBase.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory;
import com.atlassian.confluence.search.v2.query.ActiveUserQuery;
import com.atlassian.confluence.search.v2.query.ArchivedSpacesQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.BoostingQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.FunctionScoreQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelsQuery;
import com.atlassian.confluence.search.v2.query.MultiTextFieldQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.searchfilter.ActiveUserSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.ArchivedSpacesSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.BooleanSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.LabelsSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.repository.confluence.PluginTestBase;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SearchQueryTest extends PluginTestBase {

    /**
     * One shared query instance, so the tests can look for it in the output lists with equals and
     * contains.
     */
    private static final SearchQuery EXTRA = new TermQuery("x", "y");

    /**
     * Both fields are written by the callback in convert; each call overwrites them, and the first
     * test reads them between its two calls.
     */
    private SearchQueryParameters parameters;
    private List<SearchQuery> mustQueries;

    /**
     * Runs the conversion with a callback that keeps the parameters and must queries as built,
     * ignores its other three arguments and returns null, so the tests inspect the input to the
     * search rather than any result; additional may be null, as in the first test.
     */
    private void convert(SearchRequest request, List<SearchQuery> additional, boolean allowCustomContent) {
        SearchUtil.convertToConfluenceSearch(request, additional, allowCustomContent, context.getBean(SpaceManager.class),
                (params, musts, fields, start, size) -> {
                    parameters = params;
                    mustQueries = musts;
                    return null;
                });
    }

    /**
     * Builds a mutable HashSet, so duplicate values collapse and set() gives an empty set.
     */
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void convertsRequestsToSiteSearchParameters() {
        SearchRequest request = new SearchRequest("guide");
        request.setLabels(set("foo", "global:bar"));
        request.setContentTypes(Collections.singleton(ContentType.BLOG_POST));
        request.setRepositoryKeys(set("DOC"));
        // Labels without a prefix come back with global: added while global:bar stays as it is;
        // repository keys become space keys and BLOG_POST maps to BLOG; with no extra queries and
        // no repositories to filter, the must list is empty.
        convert(request, null, false);
        assertEquals(set("global:foo", "global:bar"), parameters.getLabels());
        assertEquals(set("DOC"), parameters.getSpaceKeys());
        assertEquals(Collections.singleton(ContentTypeEnum.BLOG), parameters.getContentTypes());
        assertTrue(mustQueries.isEmpty());

        // The second pass reuses the request and adds a repository to filter, one extra query and
        // custom content: CUSTOM joins the content types, and the must list holds a BooleanQuery
        // built for the filtered repository first and the extra query second, in that order.
        request.setRepositoriesToFilter(set("DOC"));
        convert(request, Collections.singletonList(EXTRA), true);
        assertEquals(new HashSet<>(Arrays.asList(ContentTypeEnum.BLOG, ContentTypeEnum.CUSTOM)), parameters.getContentTypes());
        assertEquals(2, mustQueries.size());
        assertTrue(mustQueries.get(0) instanceof BooleanQuery);
        assertEquals(EXTRA, mustQueries.get(1));
    }

    @Test
    public void restrictsPagesOfFilteredSpacesToHomepageDescendants() {
        // Built for DOC and NOPE with custom content allowed; the result has three should clauses:
        // content that is neither page nor custom, content outside both spaces, or content below a
        // space's home page.
        BooleanQuery query = (BooleanQuery) HomepageDescendantsSearchQueryBuilder
                .getInstance(context.getBean(SpaceManager.class), set("DOC", "NOPE"), true);
        List<SearchQuery> shoulds = query.getShouldQueries();
        assertEquals(3, shoulds.size());
        List<SearchQuery> types = ((BooleanQuery) shoulds.get(0)).getMustNotQueries();
        assertEquals(Arrays.asList("page", "custom"), Arrays.asList(((TermQuery) types.get(0)).getValue(), ((TermQuery) types.get(1)).getValue()));
        assertEquals(set("DOC", "NOPE"), ((InSpaceQuery) ((BooleanQuery) shoulds.get(1)).getMustNotQueries().get(0)).getSpaceKeys());
        List<SearchQuery> ancestors = ((BooleanQuery) shoulds.get(2)).getShouldQueries();
        // Two keys give only one ancestor term, the fixture home page's id, so NOPE adds none.
        assertEquals(1, ancestors.size());
        assertEquals("ancestorIds", ((TermQuery) ancestors.get(0)).getFieldName());
        assertEquals(home.getIdAsString(), ((TermQuery) ancestors.get(0)).getValue());

        // The overload without a SpaceManager, with custom content off, leaves a single must-not
        // type term in the first clause.
        BooleanQuery pagesOnly = (BooleanQuery) HomepageDescendantsSearchQueryBuilder.getInstance(set("DOC"), set(), false);
        assertEquals(1, ((BooleanQuery) pagesOnly.getShouldQueries().get(0)).getMustNotQueries().size());
    }

    /**
     * Returns the first element of the given type, or null when there is none, so most assertions
     * do not depend on where a clause sits in the list.
     */
    private static <T> T first(List<?> items, Class<T> type) {
        return items.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /**
     * Builds with one extra query, an empty set, start 5 and limit 20, checks that start and limit
     * reach the ContentSearch unchanged, and unwraps the FunctionScoreQuery to its BooleanQuery's
     * must clauses.
     */
    private List<SearchQuery> confluence8Musts(SearchQueryParameters params) {
        ContentSearch search = (ContentSearch) bean(Confluence8SiteSearchFactory.class)
                .buildSiteSearch(params, Collections.singletonList(EXTRA), Collections.emptySet(), 5, 20);
        assertEquals(5, search.getStartOffset());
        assertEquals(20, search.getLimit());
        return ((BooleanQuery) ((FunctionScoreQuery) search.getQuery()).getWrappedQuery()).getMustQueries();
    }

    /**
     * Same for the other factory with no extras and a first page of 10: its query is a
     * BoostingQuery around a BooleanQuery, and the restrictions are read from the must filters of
     * its BooleanSearchFilter.
     */
    private List<SearchFilter> confluence7Filters(SearchQueryParameters params) {
        ContentSearch search = (ContentSearch) bean(Confluence7SiteSearchFactory.class)
                .buildSiteSearch(params, Collections.emptyList(), Collections.emptySet(), 0, 10);
        assertTrue(((BoostingQuery) search.getQuery()).getWrappedQuery() instanceof BooleanQuery);
        return ((BooleanSearchFilter) search.getSearchFilter()).getMustFilters();
    }

    /**
     * Creates parameters for the query text and lets the lambda set the rest before they are used.
     */
    private static SearchQueryParameters params(String query, Consumer<SearchQueryParameters> setup) {
        SearchQueryParameters params = new SearchQueryParameters(query);
        setup.accept(params);
        return params;
    }

    @Test
    public void confluence8SiteSearchAddsBranchQueries() {
        List<SearchQuery> musts = confluence8Musts(params("guide", p -> {
            p.setLabels(set("", "global:foo"));
            p.setContentTypes(Collections.singleton(ContentTypeEnum.PERSONAL_INFORMATION));
            p.setOnlyArchivedSpaces(true);
        }));
        // Empty label strings are dropped, leaving only global:foo; personal information as the
        // only content type adds the active-user query; only archived spaces gives an inverse
        // archived-spaces query; the site permissions query comes last.
        assertEquals("guide", first(musts, MultiTextFieldQuery.class).getQuery());
        assertTrue(musts.contains(EXTRA));
        assertTrue(first(musts, ContentTypeQuery.class) != null);
        assertEquals(set("global:foo"), first(musts, LabelsQuery.class).getLabels());
        assertTrue(musts.contains(ActiveUserQuery.getInstance()));
        assertTrue(first(musts, ArchivedSpacesQuery.class).isInverse());
        assertTrue(musts.get(musts.size() - 1) instanceof SiteSearchPermissionsQueryFactory.SiteSearchPermissionsQuery);

        // Empty query text adds no text query, a label set holding only the empty string adds no
        // LabelsQuery, and adding PAGE next to personal information drops the active-user query;
        // with no archive flag set, the archived-spaces query is present but not inverse.
        musts = confluence8Musts(params("", p -> {
            p.setLabels(set(""));
            p.setContentTypes(new HashSet<>(Arrays.asList(ContentTypeEnum.PERSONAL_INFORMATION, ContentTypeEnum.PAGE)));
        }));
        assertNull(first(musts, MultiTextFieldQuery.class));
        assertNull(first(musts, LabelsQuery.class));
        assertFalse(musts.contains(ActiveUserQuery.getInstance()));
        assertFalse(first(musts, ArchivedSpacesQuery.class).isInverse());

        // Naming spaces replaces the archived-spaces query with an InSpaceQuery holding those
        // keys, and including archived spaces leaves that query out as well.
        musts = confluence8Musts(params("", p -> p.setSpaceKeys(set("DOC"))));
        assertNull(first(musts, ArchivedSpacesQuery.class));
        assertEquals(set("DOC"), first(musts, InSpaceQuery.class).getSpaceKeys());
        assertNull(first(confluence8Musts(params("", p -> p.setIncludeArchivedSpaces(true))), ArchivedSpacesQuery.class));
    }

    @Test
    public void confluence7SiteSearchAddsBranchFilters() {
        List<SearchFilter> filters = confluence7Filters(params("guide", p -> {
            p.setLabels(set("", "global:foo"));
            p.setContentTypes(Collections.singleton(ContentTypeEnum.PERSONAL_INFORMATION));
            p.setOnlyArchivedSpaces(true);
        }));
        // The same branches for the filter-based factory: labels, active users and archived spaces
        // each become a filter, with the permissions filter last.
        assertEquals(set("global:foo"), first(filters, LabelsSearchFilter.class).getLabels());
        assertTrue(filters.contains(ActiveUserSearchFilter.getInstance()));
        assertTrue(first(filters, ArchivedSpacesSearchFilter.class).isInverse());
        assertEquals(SiteSearchPermissionsSearchFilter.getInstance(), filters.get(filters.size() - 1));

        filters = confluence7Filters(params("guide", p -> p.setLabels(set(""))));
        // Here no content type is set at all and no ActiveUserSearchFilter appears; the
        // archived-spaces filter is present but not inverse, and it disappears once space keys are
        // given.
        assertNull(first(filters, LabelsSearchFilter.class));
        assertFalse(filters.contains(ActiveUserSearchFilter.getInstance()));
        assertFalse(first(filters, ArchivedSpacesSearchFilter.class).isInverse());
        assertNull(first(confluence7Filters(params("", p -> p.setSpaceKeys(set("DOC")))), ArchivedSpacesSearchFilter.class));
    }

    @Test
    public void choosesTheSiteSearchFactoryByBuildNumber() throws Exception {
        // Without the system property, the context's factory is the Confluence8SiteSearchFactory;
        // build number 8804 set as a system property makes a new factory bean produce a
        // Confluence7SiteSearchFactory.
        assertTrue(context.getBean(SiteSearchFactory.class) instanceof Confluence8SiteSearchFactory);
        System.setProperty("confluence.build.number", "8804");
        try {
            assertTrue(new SiteSearchFactoryFactoryBean(context.getAutowireCapableBeanFactory()).getObject()
                    instanceof Confluence7SiteSearchFactory);
        } finally {
            // Cleared in finally so that later tests in the same JVM see no build number property,
            // even when the assertion fails.
            System.clearProperty("confluence.build.number");
        }
    }

    @Test
    public void siteSearchFactoriesRejectBadArguments() {
        List<SiteSearchFactory> factories = new ArrayList<>();
        factories.add(bean(Confluence7SiteSearchFactory.class));
        factories.add(bean(Confluence8SiteSearchFactory.class));
        for (SiteSearchFactory siteSearchFactory : factories) {
            // Null parameters, and valid parameters with a start of -1, must each make both
            // factories throw IllegalArgumentException.
            for (SearchQueryParameters params : Arrays.asList(null, new SearchQueryParameters("x"))) {
                try {
                    siteSearchFactory.buildSiteSearch(params, Collections.emptyList(), Collections.emptySet(), -1, 10);
                    // fail throws AssertionError, which the catch below does not take, so a call
                    // that returns normally fails the test.
                    fail();
                } catch (IllegalArgumentException expected) {
                }
            }
        }
    }
}
