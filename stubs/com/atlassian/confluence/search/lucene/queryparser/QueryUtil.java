// Stand-in for Confluence's query escaping: hands on to Lucene's QueryParser.escape.
package com.atlassian.confluence.search.lucene.queryparser;

import org.apache.lucene.queryparser.classic.QueryParser;

public class QueryUtil {

    public static String escape(String query) {
        return QueryParser.escape(query);
    }
}
