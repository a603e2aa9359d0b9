// Stand-in for Confluence's content that lives in a space.
package com.atlassian.confluence.core;

import com.atlassian.confluence.spaces.Space;

public abstract class SpaceContentEntityObject extends ContentEntityObject {

    private Space space;

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space != null ? space.getKey() : null;
    }

    public boolean isInSpace(Space other) {
        return space != null && other != null && space.getKey().equals(other.getKey());
    }
}
