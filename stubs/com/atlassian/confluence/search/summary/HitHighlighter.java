// Stand-in for Confluence's hit highlighter: Lucene's Highlighter wraps the query's words in search-highlight spans.
package com.atlassian.confluence.search.summary;

import com.atlassian.bonnie.BonnieConstants;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Fragmenter;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLEncoder;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;

public class HitHighlighter {

    private final Analyzer analyzer;
    private final Query query;

    HitHighlighter(String query, Analyzer analyzer) {
        this.analyzer = analyzer;
        try {
            this.query = new QueryParser(BonnieConstants.LUCENE_VERSION, "", analyzer).parse(QueryParser.escape(query));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The whole text, HTML escaped, with the hits marked.
     */
    public String highlightText(String text) {
        return highlight(text, new NullFragmenter());
    }

    /**
     * The best fragment of the text, HTML escaped, with the hits marked; the whole text when nothing matches.
     */
    public String getSummary(String text) {
        return highlight(text, new SimpleFragmenter());
    }

    private String highlight(String text, Fragmenter fragmenter) {
        Highlighter highlighter = new Highlighter(new SimpleHTMLFormatter("<span class=\"search-highlight\">", "</span>"),
                new SimpleHTMLEncoder(), new QueryScorer(query));
        highlighter.setTextFragmenter(fragmenter);
        try {
            String fragment = highlighter.getBestFragment(analyzer, "", text);
            return fragment != null ? fragment : SimpleHTMLEncoder.htmlEncode(text);
        } catch (IOException | InvalidTokenOffsetsException e) {
            throw new IllegalStateException(e);
        }
    }
}
