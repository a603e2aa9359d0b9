/*
 * Assembles the Confluence site search as an ISearch. It starts from the boolean query returned by
 * the inherited siteSearchQuery and adds must clauses for labels, active users, archived spaces
 * and permissions. It then wraps the result in a function score query that multiplies relevance by
 * a boost based on the modified date, and pages it through a ContentSearch. The query classes are
 * loaded by name through reflection, so a missing class or constructor shows up as a runtime
 * exception, either at class initialization or on the call that needs it.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.BoostByDateMilestoneRules;
import com.atlassian.confluence.search.v2.query.FunctionScoreQuery;
import com.atlassian.confluence.search.v2.score.LongFieldValueSource;
import com.atlassian.confluence.search.v2.score.StaircaseFunction;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.LazyComponentReference;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the site search; query classes that differ between Confluence versions are resolved via reflection.
 */
public class Confluence8SiteSearchFactory extends AbstractSiteSearchFactory implements SiteSearchFactory {

   /**
    * Resolved once, in the static initializer, and invoked on every call of createActiveUserQuery.
    */
   private static final Method ACTIVE_USER_QUERY_GET_INSTANCE;

   static {
      try {
         Class<?> queryClass = Class.forName("com.atlassian.confluence.search.v2.query.ActiveUserQuery");
         ACTIVE_USER_QUERY_GET_INSTANCE = queryClass.getMethod("getInstance");
      } catch (ClassNotFoundException | NoSuchMethodException e) {
         // A failure here aborts class initialization, so the JVM refuses every later use of this
         // factory class rather than failing per search.
         throw new RuntimeException(e);
      }
   }

   @Autowired
   private SpaceManager spaceManager;

   /**
    * The bean is looked up by name through the container. createSiteSearchPermissionsQuery checks
    * the result for null on each call.
    */
   private final LazyComponentReference<?> siteSearchPermissionsQueryFactoryRef =
            new LazyComponentReference<>("siteSearchPermissionsQueryFactory");

   @Override
   public ISearch buildSiteSearch(SearchQueryParameters queryParams, List<SearchQuery> additionalMustQueries,
            Set<String> additionalFields, int startIndex, int pageSize) {

      // Two preconditions are checked: queryParams must not be null and startIndex must not be
      // negative; pageSize is passed through unchecked.
      if (queryParams == null) {
         throw new IllegalArgumentException("queryParams cannot be null");
      }

      if (startIndex < 0) {
         throw new IllegalArgumentException("Start index must be greater than or equal to 0");
      }

      BooleanQuery.Builder builder = siteSearchQuery(queryParams, additionalMustQueries, additionalFields);

      // isNotEmpty drops null and "" but keeps whitespace-only labels, and the set collapses
      // duplicates. For example, ["", "docs", "docs"] becomes {"docs"}.
      Set<String> nonEmptyLabels = queryParams
               .getLabels()
               .stream()
               .filter(StringUtils::isNotEmpty)
               .collect(Collectors.toSet());

      // No LabelsQuery is added when every label was empty, so no label restriction applies.
      if (!nonEmptyLabels.isEmpty()) {
         builder.addMust(createQuery("com.atlassian.confluence.search.v2.query.LabelsQuery",
                  new Class[] { Set.class },
                  nonEmptyLabels));
      }

      // The active user clause applies only when the requested types are exactly
      // {PERSONAL_INFORMATION}. A mix such as {PAGE, PERSONAL_INFORMATION} gets no such clause.
      if ((queryParams.getContentTypes().size() == 1)
               && queryParams.getContentTypes().contains(ContentTypeEnum.PERSONAL_INFORMATION)) {
         builder.addMust(createActiveUserQuery());
      }

      // There are three cases. Only-archived adds the archived query with inverse true. Otherwise,
      // if archived spaces are not included and no space keys are given, it adds the query with
      // inverse false. Explicit space keys, or includeArchived, add no archive clause.
      if (queryParams.isOnlyArchivedSpaces()) {
         builder.addMust(createArchivedSpacesQuery(true));
      } else if (!queryParams.isIncludeArchivedSpaces() && ((queryParams.getSpaceKeys() == null) || queryParams.getSpaceKeys().isEmpty())) {
         builder.addMust(createArchivedSpacesQuery(false));
      }

      // The permissions clause is added unconditionally, after all other must clauses.
      builder.addMust(createSiteSearchPermissionsQuery());

      // With MULTIPLY, the final score is the text relevance times the staircase value read from
      // the modified field.
      SearchQuery query = new FunctionScoreQuery(builder.build(), createBoostingFunction(), FunctionScoreQuery.BoostMode.MULTIPLY);

      // startIndex and pageSize become the offset and limit of the ContentSearch, alongside the
      // sort requested in queryParams.
      return createContentSearch(query, queryParams.getSort(), startIndex, pageSize);
   }

   /**
    * A function used to boost the score of a document depending on when it was last modified.
    */
   private StaircaseFunction createBoostingFunction() {
      // Guava's builder rejects duplicate keys when build is called, so two rules with the same
      // milestone would make this throw IllegalArgumentException.
      final ImmutableMap.Builder<Number, Number> stairCaseBuilder = ImmutableMap.builder();

      BoostByDateMilestoneRules.get().forEach(rule -> stairCaseBuilder.put(rule.getMilestone(), rule.getBoost()));

      return new StaircaseFunction(new LongFieldValueSource("modified"),
               stairCaseBuilder.build()
      );
   }

   /**
    * Picks the first public constructor whose parameter types accept paramTypes; the counts must
    * match. getConstructors has no defined order, so if several match, which one is chosen is
    * unspecified. If none matches, an IllegalStateException is thrown.
    */
   private SearchQuery createQuery(String classname, Class<?>[] paramTypes, Object... parameters) {
      try {
         Class<?> queryClass = Class.forName(classname);
         Constructor<?> constructor = Arrays
                  .stream(queryClass.getConstructors())
                  .filter(candidate -> ClassUtils.isAssignable(candidate.getParameterTypes(), paramTypes))
                  .findFirst()
                  .orElseThrow(() -> new IllegalStateException(String.format(
                           "Could not find matching constructor for class %s with parameter types %s ",
                           classname,
                           Arrays.toString(paramTypes))
                  ));

         // Boxed arguments such as a Boolean are unboxed by newInstance to fit a primitive
         // parameter like boolean.class.
         return (SearchQuery) constructor.newInstance(parameters);

      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
         throw new RuntimeException("Could not create SearchQuery instance of class " + classname, e);
      }
   }

   private SearchQuery createActiveUserQuery() {
      try {
         // A null target is used because getInstance is called as a static method.
         return (SearchQuery) ACTIVE_USER_QUERY_GET_INSTANCE.invoke(null);

      } catch (IllegalAccessException | InvocationTargetException e) {
         throw new RuntimeException("Could not create SearchQuery instance of ActiveUserQuery.", e);
      }
   }

   private SearchQuery createArchivedSpacesQuery(boolean inverse) {
      // The argument order must follow the paramTypes order: the inverse flag first, then the
      // space manager.
      return createQuery("com.atlassian.confluence.search.v2.query.ArchivedSpacesQuery",
               new Class[] { boolean.class, SpaceManager.class },
               inverse,
               spaceManager
      );
   }

   /**
    * Returns a {@link SearchQuery} to restrict search results to spaces/content the current user can access.
    */
   private SearchQuery createSiteSearchPermissionsQuery() {

      try {

         // An unresolved bean raises NullPointerException here. It is not among the caught types,
         // so it propagates unwrapped.
         Object siteSearchPermissionsQueryFactory =
                  Objects.requireNonNull(siteSearchPermissionsQueryFactoryRef.get(),
                           "Could not retrieve SiteSearchPermissionsQueryFactory bean.");

         // The class and its create method are looked up on every call rather than cached.
         Class<?> factoryClass =
                  Class.forName("com.atlassian.confluence.search.v2.SiteSearchPermissionsQueryFactory");

         Method create = factoryClass.getMethod("create");

         return (SearchQuery) create.invoke(siteSearchPermissionsQueryFactory);
      } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
         throw new RuntimeException(
                  "Could not use SiteSearchPermissionsQueryFactory bean to create a SearchQuery instance.", e);
      }
   }

   private ContentSearch createContentSearch(SearchQuery query, SearchSort sort, int startOffset,
            int limit) {
      try {
         // The constructor is resolved on every call. Reflection failures surface as
         // IllegalStateException, not RuntimeException as in the other helpers.
         Constructor<ContentSearch> ctr = ContentSearch.class
                  .getConstructor(SearchQuery.class, SearchSort.class, int.class, int.class);

         return ctr.newInstance(query, sort, startOffset, limit);

      } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
         throw new IllegalStateException("Could not call ContentSearch constructor.", e);
      }
   }

}
