// Stand-in for Confluence's formatter that leaves hits unmarked.
package com.atlassian.confluence.search.summary;

import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.TokenGroup;

public class NoFormatFormatter implements Formatter {

    private static final NoFormatFormatter INSTANCE = new NoFormatFormatter();

    public static NoFormatFormatter getInstance() {
        return INSTANCE;
    }

    @Override
    public String highlightTerm(String originalText, TokenGroup tokenGroup) {
        return originalText;
    }
}
