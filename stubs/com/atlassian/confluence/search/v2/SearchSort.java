// Stand-in for Confluence's search sort type.
package com.atlassian.confluence.search.v2;

public interface SearchSort {
}
