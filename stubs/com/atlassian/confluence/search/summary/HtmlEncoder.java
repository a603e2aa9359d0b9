// Stand-in for Confluence's highlight encoder: Lucene's SimpleHTMLEncoder.
package com.atlassian.confluence.search.summary;

import org.apache.lucene.search.highlight.SimpleHTMLEncoder;

public class HtmlEncoder extends SimpleHTMLEncoder {
}
