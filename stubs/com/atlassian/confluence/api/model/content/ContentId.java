// Stand-in for Confluence's REST content id.
package com.atlassian.confluence.api.model.content;

public class ContentId {

    private final long id;

    private ContentId(long id) {
        this.id = id;
    }

    public static ContentId of(long id) {
        return new ContentId(id);
    }

    public String serialise() {
        return Long.toString(id);
    }
}
