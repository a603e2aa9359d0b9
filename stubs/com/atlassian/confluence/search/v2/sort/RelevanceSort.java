// Stand-in for Confluence's sort by relevance.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class RelevanceSort implements SearchSort {
}
