// Stand-in for Confluence's highlight formatter: Lucene's SimpleHTMLFormatter.
package com.atlassian.confluence.search.summary;

import org.apache.lucene.search.highlight.SimpleHTMLFormatter;

public class WrappingFormatter extends SimpleHTMLFormatter {

    public WrappingFormatter(String preTag, String postTag) {
        super(preTag, postTag);
    }
}
