// Stand-in for Confluence's search hit.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Handle;

import java.util.Map;

public class SearchResult {

    private final String type;
    private final String displayTitle;
    private final String content;
    private final Handle handle;
    private final Map<String, String> fields;

    public SearchResult(String type, String displayTitle, String content, Handle handle, Map<String, String> fields) {
        this.type = type;
        this.displayTitle = displayTitle;
        this.content = content;
        this.handle = handle;
        this.fields = fields;
    }

    public String getType() {
        return type;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getContent() {
        return content;
    }

    public Handle getHandle() {
        return handle;
    }

    /**
     * Content hits carry an empty map here, so every field is null for them, unlike Confluence's
     * indexed fields.
     */
    public String getField(String name) {
        return fields.get(name);
    }
}
