// Stand-in for Confluence's space description content.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.SpaceContentEntityObject;

public class SpaceDescription extends SpaceContentEntityObject {

    public SpaceDescription(Space space, String body) {
        setSpace(space);
        setTitle(space.getName());
        setBodyAsString(body);
    }

    @Override
    public String getUrlPath() {
        return "/spaces/viewspace.action?key=" + getSpaceKey();
    }
}
