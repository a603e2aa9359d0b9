// Stand-in for Confluence's REST content, with its space expanded or null.
package com.atlassian.confluence.api.model.content;

public class Content {

    private final ContentId id;
    private final Space space;

    public Content(ContentId id, Space space) {
        this.id = id;
        this.space = space;
    }

    public ContentId getId() {
        return id;
    }

    public Space getSpace() {
        return space;
    }
}
