// Stand-in for Confluence's hit highlighter factory (host bean hitHighlighterFactory).
package com.atlassian.confluence.search.summary;

import org.apache.lucene.analysis.Analyzer;

public class HitHighlighterFactory {

    private final Analyzer analyzer;

    public HitHighlighterFactory(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public HitHighlighter create(String query) {
        return new HitHighlighter(query, analyzer);
    }
}
