// Stand-in for Confluence's search index handle: the id of a stored object.
package com.atlassian.bonnie;

public class Handle {

    private final long id;

    public Handle(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
