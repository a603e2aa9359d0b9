// Stand-in for Confluence's common base of pages and blog posts.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class AbstractPage extends SpaceContentEntityObject {

    protected AbstractPage(Space space, String title, String body) {
        setSpace(space);
        setTitle(title);
        setBodyAsString(body);
    }

    @Override
    public AbstractPage getLatestVersion() {
        return (AbstractPage) super.getLatestVersion();
    }

    protected String encodedTitle() {
        return URLEncoder.encode(getTitle(), StandardCharsets.UTF_8);
    }
}
