// Stand-in for Confluence's search, plain: stored content and users whose title or body holds every word of the text query.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Handle;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.host.ContentStore;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.BoostingQuery;
import com.atlassian.confluence.search.v2.query.FunctionScoreQuery;
import com.atlassian.confluence.search.v2.query.MultiTextFieldQuery;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SearchManager {

    private final ContentStore store;

    public SearchManager(ContentStore store) {
        this.store = store;
    }

    public SearchResults search(ISearch search) throws InvalidSearchException {
        List<String> words = words(search.getQuery());
        List<SearchResult> matches = new ArrayList<>();
        for (ContentEntityObject entity : store.all(ContentEntityObject.class)) {
            ContentTypeEnum type = entity instanceof Page ? ContentTypeEnum.PAGE
                    : entity instanceof BlogPost ? ContentTypeEnum.BLOG
                    : entity instanceof Attachment ? ContentTypeEnum.ATTACHMENT : null;
            String text = StringUtils.defaultString(entity.getBodyAsString()).replaceAll("<[^>]*>", " ").trim();
            if (type != null && entity.isLatestVersion() && !entity.isDeleted() && !entity.isDraft()
                    && holdsAll(entity.getTitle() + " " + text, words)) {
                matches.add(new SearchResult(type.getRepresentation(), entity.getTitle(), text,
                        new Handle(entity.getId()), Collections.emptyMap()));
            }
        }
        for (User user : store.getUsers()) {
            if (holdsAll(user.getName(), words)) {
                matches.add(new SearchResult(ContentTypeEnum.PERSONAL_INFORMATION.getRepresentation(), user.getName(),
                        "", null, Map.of("username", user.getName())));
            }
        }
        int from = Math.min(search.getStartOffset(), matches.size());
        int to = Math.min(from + search.getLimit(), matches.size());
        return new SearchResults(new ArrayList<>(matches.subList(from, to)), matches.size(), words);
    }

    private static boolean holdsAll(String text, List<String> words) {
        String lowerText = text.toLowerCase(Locale.ROOT);
        return words.stream().allMatch(word -> lowerText.contains(word.toLowerCase(Locale.ROOT)));
    }

    /**
     * The words of the first text query found among the must clauses and wrapped queries.
     */
    private static List<String> words(SearchQuery query) {
        if (query instanceof MultiTextFieldQuery) {
            return Arrays.asList(StringUtils.split(((MultiTextFieldQuery) query).getQuery()));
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
}
