/*
 * Formats search result titles and summaries by delegating highlighting to Confluence's hit
 * highlighter, which is reached through reflection. The factory and highlighter methods are looked
 * up once when the class loads. One highlighter is created per formatter from the query string.
 * Output is cleaned, then highlighted when a highlighter exists, and then Confluence's highlight
 * span is swapped for this code's own.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.spring.container.LazyComponentReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public class Confluence8SearchResultFormatter implements SearchResultFormatter {

    /**
     * Opening tag that is looked for in the highlighter output; only an exact match is replaced.
     */
    private static final String CONFLUENCE_HIGHLIGHT_SPAN_CLASS = "<span class=\"search-highlight\">";

    /**
     * Resolved by reflection.
     *
     * @see com.atlassian.confluence.search.summary.HitHighlighterFactory
     */
    private static final Method CREATE_METHOD;
    /**
     * Resolved by reflection.
     *
     * @see com.atlassian.confluence.search.summary.HitHighlighter
     */
    private static final Method HIGHLIGHT_TEXT_METHOD;
    /**
     * Resolved by reflection.
     *
     * @see com.atlassian.confluence.search.summary.HitHighlighter
     */
    private static final Method GET_SUMMARY_METHOD;

    static {
        // A missing class or method fails class initialization, so this formatter cannot be loaded
        // at all.
        try {
            Class<?> factoryClass = Class.forName("com.atlassian.confluence.search.summary.HitHighlighterFactory");
            CREATE_METHOD = factoryClass.getMethod("create", String.class);

            Class<?> highlighterClass = Class.forName("com.atlassian.confluence.search.summary.HitHighlighter");
            HIGHLIGHT_TEXT_METHOD = highlighterClass.getMethod("highlightText", String.class);
            GET_SUMMARY_METHOD = highlighterClass.getMethod("getSummary", String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The "hitHighlighterFactory" component is resolved only when get() is first called, which
     * happens when a formatter is built with a non-blank query.
     */
    private final LazyComponentReference highlighterFactory = new LazyComponentReference("hitHighlighterFactory");
    private final Object hitHighlighter;
    private boolean highlightingEnabled = true;

    Confluence8SearchResultFormatter(String queryString) {
        this.hitHighlighter = createHitHighlighter(queryString);
    }

    private Object createHitHighlighter(String query) {
        // A blank or null query gets no highlighter, and later formatting then only cleans and
        // span-swaps the text.
        if (StringUtils.isNotBlank(query)) {
            try {
                return CREATE_METHOD.invoke(highlighterFactory.get(), query);
            } catch (InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    private String highlightText(String text) {
        return cleanAndHighlight(HIGHLIGHT_TEXT_METHOD, text);
    }

    private String getSummary(String text) {
        return cleanAndHighlight(GET_SUMMARY_METHOD, text);
    }

    private String cleanAndHighlight(Method method, String text) {
        try {
            String cleaned = SearchResultFormatterUtil.clean(text);
            // Without a highlighter, the cleaned text goes straight to the span swap.
            return replaceHighlightTag(hitHighlighter == null ? cleaned : (String) method.invoke(hitHighlighter, cleaned));
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }

    @Override
    public String formatTitle(SearchResult searchResult, int maxLength) {
        // The plain title is abbreviated before highlighting, so the added markup does not count
        // toward maxLength.
        return highlightText(SearchResultFormatterUtil.abbreviatePlainText(StringUtils.defaultString(searchResult.getDisplayTitle()), maxLength));
    }

    @Override
    public String formatTitle(SearchResult searchResult) {
        return formatTitle(searchResult, -1);
    }

    @Override
    public String formatSummary(SearchResult searchResult, int maxLength) {
        // With -1, the whole content is highlighted without building a summary. Any other limit
        // takes the highlighter's summary and abbreviates it as HTML to maxLength.
        if (maxLength == -1) {
            return highlightText(searchResult.getContent());
        }
        return SearchResultFormatterUtil.abbreviateHtml(getSummary(StringUtils.defaultString(searchResult.getContent())), maxLength);
    }

    private String replaceHighlightTag(String text) {
        // swap Confluence's highlight class for our own
        if (highlightingEnabled) {
            return StringUtils.replace(text, CONFLUENCE_HIGHLIGHT_SPAN_CLASS, HIGHLIGHT_SPAN);
        }
        return text;
    }
}
