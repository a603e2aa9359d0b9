// Stand-in for Confluence's numeric field source of a score function: holds the field name.
package com.atlassian.confluence.search.v2.score;

public class LongFieldValueSource {

    private final String fieldName;

    public LongFieldValueSource(String fieldName) {
        this.fieldName = fieldName;
    }
}
