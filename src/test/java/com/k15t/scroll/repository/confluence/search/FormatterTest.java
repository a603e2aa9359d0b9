/*
 * Checks the search result formatters and their helpers. It covers highlighting query words in
 * titles and summaries, HTML escaping, whitespace collapsing and abbreviation to a length limit.
 * It also checks the mapping between runtime and Confluence content types. The Confluence 7 and 8
 * formatters differ once highlighting is turned off.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchResult;
import com.k15t.scroll.repository.confluence.PluginTestBase;
import com.k15t.scroll.runtime.api.content.search.ContentType;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FormatterTest extends PluginTestBase {

    /**
     * Builds a page hit with no handle; the formatters read only its title and content.
     */
    private static SearchResult result(String title, String content) {
        return new SearchResult("page", title, content, null, Collections.emptyMap());
    }

    @Test
    public void confluence7FormatterHighlightsFragments() {
        Confluence7SearchResultFormatter formatter = new Confluence7SearchResultFormatter("install");
        // The double space and the no-break space collapse to single spaces, & is escaped, and the
        // query word is wrapped in the highlight span.
        assertEquals("How to <span class=\"sp-search-highlight\">install</span> &amp; run",
                formatter.formatTitle(result("How  to install &\u00a0run", null)));

        // Sixty repeats of "word " make 300 characters, so the two matches cannot share one
        // 300-character window. The summary therefore shows two fragments joined by an ellipsis,
        // each with one highlight.
        String filler = StringUtils.repeat("word ", 60);
        String summary = formatter.formatSummary(result("t", "install " + filler + "install " + filler), 300);
        assertEquals(2, StringUtils.countMatches(summary, "sp-search-highlight"));
        assertTrue(summary.contains(" &hellip; "));

        // With highlighting off, the Confluence 7 formatter returns plain text.
        formatter.setHighlightingEnabled(false);
        assertEquals("How to install", formatter.formatTitle(result("How to install", null)));
    }

    @Test
    public void confluence7FormatterFallsBackWithoutQuery() {
        Confluence7SearchResultFormatter formatter = new Confluence7SearchResultFormatter("");
        // With an empty query the title is cut to 11 characters ("<b>hello wo") and then back to
        // the last word boundary ("<b>hello"), and only then escaped.
        assertEquals("&lt;b&gt;hello", formatter.formatTitle(result("<b>hello world", null), 11));
        // A missing body gives an empty summary, and -1 means no length limit.
        assertEquals("", formatter.formatSummary(result("t", null), -1));
    }

    @Test
    public void confluence8FormatterSwapsTheHighlightTag() {
        Confluence8SearchResultFormatter formatter = new Confluence8SearchResultFormatter("install");
        // The collapsed title "Install guide today" is cut to 14 characters, then to the word
        // boundary "Install guide". The highlight keeps the case of the original text.
        assertEquals("<span class=\"sp-search-highlight\">Install</span> guide",
                formatter.formatTitle(result("Install  guide today", null), 14));
        assertEquals("Use &lt;<span class=\"sp-search-highlight\">install</span>&gt;",
                formatter.formatSummary(result("t", "Use <install>"), -1));
        // A limit of 9 cuts "Use <install>" to "Use <inst" with no search for a word boundary, and
        // the partial word is still highlighted.
        assertEquals("Use &lt;<span class=\"sp-search-highlight\">inst</span>",
                formatter.formatSummary(result("t", "Use <install>"), 9));

        formatter.setHighlightingEnabled(false);
        // With highlighting off, the Confluence 8 formatter still wraps the match, using
        // Confluence's search-highlight class instead of producing plain text.
        assertEquals("<span class=\"search-highlight\">Install</span>", formatter.formatTitle(result("Install", null)));

        // A blank query still collapses whitespace, including the no-break space.
        assertEquals("a b", new Confluence8SearchResultFormatter(" ").formatTitle(result("a \u00a0b", null)));
    }

    @Test
    public void abbreviatesHtmlAndPlainText() {
        // HTML abbreviation counts text characters only, with an entity as one character. A limit
        // of 2 keeps "a&amp;", drops the rest of the text, and keeps the b element empty but
        // closed.
        assertEquals("a&amp;<b></b>", HtmlAbbreviator.abbreviate("a&amp;b<b>cd</b>", 2));
        assertEquals("hello", SearchResultFormatterUtil.abbreviatePlainText("hello world", 7));
        // A single word longer than the limit is returned whole, because there is no space to cut
        // at.
        assertEquals("helloworld", SearchResultFormatterUtil.abbreviatePlainText("helloworld", 3));
        // A negative limit leaves text and HTML untouched.
        assertEquals("hello world", SearchResultFormatterUtil.abbreviatePlainText("hello world", -1));
        assertEquals("<b>x</b>", SearchResultFormatterUtil.abbreviateHtml("<b>x</b>", -1));
    }

    @Test
    public void mapsOnlyKnownContentTypes() {
        // USER maps to PERSONAL_INFORMATION and STATUS to USER_STATUS. CUSTOM has no runtime
        // counterpart, so mapping it raises IllegalStateException.
        assertEquals(ContentTypeEnum.PERSONAL_INFORMATION, ConfluenceContentTypeUtil.toContentTypeEnum(ContentType.USER));
        assertEquals(ContentType.BLOG_POST, ConfluenceContentTypeUtil.toContentType(ContentTypeEnum.BLOG));
        assertEquals(ContentTypeEnum.USER_STATUS, ConfluenceContentTypeUtil.toContentTypeEnum(ContentType.STATUS));
        try {
            ConfluenceContentTypeUtil.toContentType(ContentTypeEnum.CUSTOM);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
