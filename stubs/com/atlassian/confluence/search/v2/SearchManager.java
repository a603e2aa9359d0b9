// Stand-in for Confluence's search: judges each stored page, blog post, attachment and user against the query
// tree that the plugin builds and, for Confluence 7, against the search's filter, then pages the matches.
// Text matches when every word is in the title or body; content types, space keys, labels ("global:" is the
// namespace), the "type" and "ancestorIds" terms and the boolean clauses are judged for real. Clauses that
// match everything: site search permissions and active users (the store has no current user and no inactive
// user), and archived spaces unless inverse (no space in the store is archived).
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Handle;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.host.ContentStore;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.query.ArchivedSpacesQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.BoostingQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.FunctionScoreQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelsQuery;
import com.atlassian.confluence.search.v2.query.MultiTextFieldQuery;
import com.atlassian.confluence.search.v2.query.TermQuery;
import com.atlassian.confluence.search.v2.searchfilter.ArchivedSpacesSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.BooleanSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.LabelsSearchFilter;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SearchManager {

    private final ContentStore store;

    public SearchManager(ContentStore store) {
        this.store = store;
    }

    /**
     * Hits follow the store's iteration order with no relevance scoring, and the search's sort is
     * never consulted, unlike Confluence, which ranks hits by score or by the requested sort.
     */
    public SearchResults search(ISearch search) throws InvalidSearchException {
        List<String> words = words(search.getQuery());
        SearchFilter filter = search instanceof ContentSearch ? ((ContentSearch) search).getSearchFilter() : null;
        List<SearchResult> matches = new ArrayList<>();
        for (ContentEntityObject entity : store.all(ContentEntityObject.class)) {
            ContentTypeEnum type = entity instanceof Page ? ContentTypeEnum.PAGE
                    : entity instanceof BlogPost ? ContentTypeEnum.BLOG
                    : entity instanceof Attachment ? ContentTypeEnum.ATTACHMENT : null;
            // Tags are dropped by a plain pattern, so HTML entities such as &amp; stay undecoded
            // in the text that is searched and returned as the excerpt.
            String text = StringUtils.defaultString(entity.getBodyAsString()).replaceAll("<[^>]*>", " ").trim();
            if (type != null && entity.isLatestVersion() && !entity.isDeleted() && !entity.isDraft()) {
                Item item = new Item(type, entity.getTitle() + " " + text, spaceKey(entity), entity.getLabels(),
                        ancestorIds(entity));
                if (matches(search.getQuery(), item) && matches(filter, item)) {
                    matches.add(new SearchResult(type.getRepresentation(), entity.getTitle(), text,
                            new Handle(entity.getId()), Collections.emptyMap()));
                }
            }
        }
        // Users are matched on their name alone, and each hit gets a null handle and an empty
        // excerpt, whereas Confluence's user hits carry a handle.
        for (User user : store.getUsers()) {
            Item item = new Item(ContentTypeEnum.PERSONAL_INFORMATION, user.getName(), null, List.of(), Set.of());
            if (matches(search.getQuery(), item) && matches(filter, item)) {
                matches.add(new SearchResult(ContentTypeEnum.PERSONAL_INFORMATION.getRepresentation(), user.getName(),
                        "", null, Map.of("username", user.getName())));
            }
        }
        int from = Math.min(search.getStartOffset(), matches.size());
        int to = Math.min(from + search.getLimit(), matches.size());
        return new SearchResults(new ArrayList<>(matches.subList(from, to)), matches.size(), words);
    }

    /**
     * Whether the item matches the query or filter; a null clause and any clause not judged here match.
     */
    private static boolean matches(Object clause, Item item) {
        if (clause instanceof BooleanQuery) {
            BooleanQuery query = (BooleanQuery) clause;
            return query.getMustQueries().stream().allMatch(must -> matches(must, item))
                    && query.getMustNotQueries().stream().noneMatch(mustNot -> matches(mustNot, item))
                    && (!query.getMustQueries().isEmpty() || query.getShouldQueries().isEmpty()
                    || query.getShouldQueries().stream().anyMatch(should -> matches(should, item)));
        } else if (clause instanceof BooleanSearchFilter) {
            return ((BooleanSearchFilter) clause).getMustFilters().stream().allMatch(must -> matches(must, item));
        } else if (clause instanceof BoostingQuery) {
            return matches(((BoostingQuery) clause).getWrappedQuery(), item);
        } else if (clause instanceof FunctionScoreQuery) {
            return matches(((FunctionScoreQuery) clause).getWrappedQuery(), item);
        } else if (clause instanceof MultiTextFieldQuery) {
            // Each word matches as a case-insensitive substring, so "art" is found in "start",
            // while Confluence matches whole analysed tokens from its index.
            return holdsAll(item.text, words((MultiTextFieldQuery) clause));
        } else if (clause instanceof ContentTypeQuery) {
            return ((ContentTypeQuery) clause).getContentTypes().contains(item.type);
        } else if (clause instanceof InSpaceQuery) {
            return item.spaceKey != null && ((InSpaceQuery) clause).getSpaceKeys().contains(item.spaceKey);
        } else if (clause instanceof TermQuery) {
            TermQuery term = (TermQuery) clause;
            // Only the type and ancestorIds fields are judged; a term on any other field matches
            // nothing here, whereas Confluence looks that field up in its index.
            return "type".equals(term.getFieldName()) ? item.type.getRepresentation().equals(term.getValue())
                    : "ancestorIds".equals(term.getFieldName()) && item.ancestorIds.contains(term.getValue());
        } else if (clause instanceof LabelsQuery) {
            return item.carriesAll(((LabelsQuery) clause).getLabels());
        } else if (clause instanceof LabelsSearchFilter) {
            return item.carriesAll(((LabelsSearchFilter) clause).getLabels());
        } else if (clause instanceof ArchivedSpacesQuery) {
            return !((ArchivedSpacesQuery) clause).isInverse();
        } else if (clause instanceof ArchivedSpacesSearchFilter) {
            return !((ArchivedSpacesSearchFilter) clause).isInverse();
        }
        return true;
    }

    private static String spaceKey(ContentEntityObject entity) {
        Space space = entity instanceof Attachment ? ((Attachment) entity).getSpace()
                : entity instanceof SpaceContentEntityObject ? ((SpaceContentEntityObject) entity).getSpace() : null;
        return space != null ? space.getKey() : null;
    }

    /**
     * The ids of a page's parent, its parent and so on; other content has none.
     */
    private static Set<String> ancestorIds(ContentEntityObject entity) {
        Set<String> ids = new HashSet<>();
        for (Page parent = entity instanceof Page ? ((Page) entity).getParent() : null; parent != null;
                parent = parent.getParent()) {
            ids.add(parent.getIdAsString());
        }
        return ids;
    }

    private static boolean holdsAll(String text, List<String> words) {
        String lowerText = text.toLowerCase(Locale.ROOT);
        return words.stream().allMatch(word -> lowerText.contains(word.toLowerCase(Locale.ROOT)));
    }

    private static List<String> words(MultiTextFieldQuery query) {
        return Arrays.asList(StringUtils.split(query.getQuery()));
    }

    /**
     * The words of the first text query found among the must clauses and wrapped queries.
     */
    private static List<String> words(SearchQuery query) {
        if (query instanceof MultiTextFieldQuery) {
            return words((MultiTextFieldQuery) query);
        }
        List<SearchQuery> inner = query instanceof BooleanQuery ? ((BooleanQuery) query).getMustQueries()
                : query instanceof BoostingQuery ? List.of(((BoostingQuery) query).getWrappedQuery())
                : query instanceof FunctionScoreQuery ? List.of(((FunctionScoreQuery) query).getWrappedQuery())
                : List.of();
        for (SearchQuery each : inner) {
            List<String> words = words(each);
            if (!words.isEmpty()) {
                return words;
            }
        }
        return Collections.emptyList();
    }

    /**
     * What the search sees of one stored item.
     */
    private static class Item {

        private final ContentTypeEnum type;
        private final String text;
        private final String spaceKey;
        private final Set<String> labelNames;
        private final Set<String> ancestorIds;

        Item(ContentTypeEnum type, String text, String spaceKey, List<Label> labels, Set<String> ancestorIds) {
            this.type = type;
            this.text = text;
            this.spaceKey = spaceKey;
            this.labelNames = labels.stream().map(Label::getName).collect(Collectors.toSet());
            this.ancestorIds = ancestorIds;
        }

        boolean carriesAll(Set<String> labels) {
            return labels.stream().allMatch(label -> labelNames.contains(StringUtils.removeStart(label, "global:")));
        }
    }
}
