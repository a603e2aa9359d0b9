/*
 * Renders search result titles and summaries as HTML, wrapping words that match the user's query
 * in a highlight span with the Lucene highlighter. The query string is parsed once, on first use,
 * with an analyzer taken from the Confluence container when one is set up, or a standard analyzer
 * otherwise. Both the query and the analyzer are cached in fields. Titles are highlighted as one
 * whole fragment. Summaries are cut into best-scoring fragments sized from the length limit and
 * joined with an ellipsis entity. When the query cannot be parsed, or no fragment comes back, the
 * text is returned HTML-encoded and abbreviated without highlighting.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.bonnie.BonnieConstants;
import com.atlassian.confluence.search.lucene.queryparser.QueryUtil;
import com.atlassian.confluence.search.summary.HtmlEncoder;
import com.atlassian.confluence.search.summary.NoFormatFormatter;
import com.atlassian.confluence.search.summary.WrappingFormatter;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.spring.container.ContainerManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.TextFragment;

public class Confluence7SearchResultFormatter implements SearchResultFormatter {

    /**
     * Analyzer used when the container is not set up.
     */
    private static final Analyzer STANDARD_ANALYZER = new StandardAnalyzer(BonnieConstants.LUCENE_VERSION);
    private static final Formatter highlightFormatter = new WrappingFormatter(HIGHLIGHT_SPAN, "</span>");
    private static final Formatter noHighlightFormatter = NoFormatFormatter.getInstance();
    private static final HtmlEncoder encoder = new HtmlEncoder();

    private final String queryString;
    private Analyzer analyzer = null;
    /**
     * This separate flag is needed because query stays null after a parse failure; without it,
     * every call would retry the parse.
     */
    private boolean queryParsed = false;
    private Query query = null;
    /**
     * When false, matches are still scored, but they are wrapped by a formatter that adds no
     * markup.
     */
    private boolean highlightingEnabled = true;

    Confluence7SearchResultFormatter(String queryString) {
        this.queryString = queryString;
    }

    @Override
    public void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }

    @Override
    public String formatTitle(SearchResult searchResult, int maxLength) {
        return format(searchResult.getDisplayTitle(), maxLength, false);
    }

    @Override
    public String formatTitle(SearchResult searchResult) {
        // -1 is passed as the no-limit length, as the fragment sizing below treats it.
        return formatTitle(searchResult, -1);
    }

    @Override
    public String formatSummary(SearchResult searchResult, int maxLength) {
        return format(searchResult.getContent(), maxLength, true);
    }

    /**
     * Null text becomes empty and is cleaned before both the plain path and the highlighted path,
     * so the two paths work on the same text.
     */
    private String format(@Nullable String text, int maxLength, boolean fragment) {
        text = StringUtils.defaultString(text);
        text = SearchResultFormatterUtil.clean(text);

        final Query query = getQuery();
        if (query == null) {
            return encoder.encodeText(SearchResultFormatterUtil.abbreviatePlainText(text, maxLength));
        }

        Formatter formatter = highlightingEnabled ? highlightFormatter : noHighlightFormatter;
        Highlighter highlighter = new Highlighter(formatter, encoder, new QueryScorer(query));

        if (fragment) {
            final int SENSIBLE_FRAGMENT_SIZE = 160;
            int maxNumFragments = 2;
            // Without a limit, up to two fragments of 160 characters are produced.
            int fragmentSize = SENSIBLE_FRAGMENT_SIZE;

            // Don't create very small fragments, if we're having to add after "..."
            if (maxLength > -1) {
                // Ten characters are held back, and a limit of 10 or less falls back to 1.
                // Example: maxLength 400 gives softMaxLength 390, and 390/160 = 2 with remainder
                // 70, so 3 fragments of 390/3 = 130 characters. maxLength 170 gives 160, which is
                // one fragment of 160; maxLength 5 gives 1, which is one fragment of 1.
                int softMaxLength = maxLength - 10 > 0 ? maxLength - 10 : 1;
                maxNumFragments = softMaxLength / SENSIBLE_FRAGMENT_SIZE + ((softMaxLength) % SENSIBLE_FRAGMENT_SIZE == 0 ? 0 : 1);
                // maxNumFragments is exact break point, so sprinkle the extra characters evenly
                fragmentSize = softMaxLength / maxNumFragments;
            }
            highlighter.setTextFragmenter(new SimpleFragmenter(fragmentSize));
            return format(highlighter, text, maxLength, maxNumFragments);
        } else {
            // return the entire string
            highlighter.setTextFragmenter(new NullFragmenter());
            // NullFragmenter keeps the whole text as a single fragment, and the length limit is
            // applied afterwards.
            return format(highlighter, text, maxLength, 1);
        }
    }

    private String format(Highlighter highlighter, String text, int maxLength, int maxNumFragments) {
        try {
            final TokenStream tokenStream = getAnalyzer().tokenStream(null, new StringReader(text));
            // Passing true merges adjacent fragments, so fewer than maxNumFragments may be
            // returned.
            TextFragment[] fragments = highlighter.getBestTextFragments(tokenStream, text, true, maxNumFragments);

            if (fragments.length > 0) {
                List<String> stringFragments = toStrings(fragments);

                // The fragments are already HTML, so they are joined with an entity and shortened
                // with the HTML-aware helper instead of the plain-text one.
                String result = StringUtils.join(stringFragments, " &hellip; ");
                result = SearchResultFormatterUtil.abbreviateHtml(result, maxLength);

                return result;
            } else {
                // With no fragments, the text falls back to plain abbreviation and is encoded so
                // it can be embedded as HTML like the highlighted output.
                return encoder.encodeText(SearchResultFormatterUtil.abbreviatePlainText(text, maxLength));
            }
        } catch (IOException e) {
            // Checked exceptions are rethrown unchecked, so the interface methods need no throws
            // clause.
            throw new RuntimeException(e);
        } catch (InvalidTokenOffsetsException e) {
            throw new RuntimeException(e);
        }
    }

    private List<String> toStrings(TextFragment[] fragments) {
        List<String> stringFragments = new ArrayList<String>(fragments.length);
        for (TextFragment fragment : fragments) {
            stringFragments.add(fragment.toString());
        }
        return stringFragments;
    }

    @Nullable
    private Query getQuery() {
        if (!queryParsed) {
            try {
                // Uses an empty default field, and the query text is escaped first so that
                // query-syntax characters in the user's input are treated as text.
                QueryParser queryParser = new QueryParser(BonnieConstants.LUCENE_VERSION,
                        "",
                        getAnalyzer());
                query = queryParser.parse(QueryUtil.escape(queryString));
            } catch (ParseException e) {
                // query stays null, results are then returned without highlighting
            }
            queryParsed = true;
        }
        return query;
    }

    private Analyzer getAnalyzer() {
        // Resolved on first use and then reused: the container's "queryAnalyzer" component when
        // the container is set up, otherwise the shared standard analyzer.
        if (analyzer == null) {
            analyzer = ContainerManager.isContainerSetup() ?
                    ContainerManager.getComponent("queryAnalyzer", Analyzer.class) :
                    STANDARD_ANALYZER;
        }

        return analyzer;
    }
}
