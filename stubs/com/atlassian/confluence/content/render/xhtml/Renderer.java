// Stand-in for Confluence's renderer, plain: the storage body serves as the view.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;

public class Renderer {

    public String render(ContentEntityObject content) {
        return content.getBodyAsString();
    }
}
