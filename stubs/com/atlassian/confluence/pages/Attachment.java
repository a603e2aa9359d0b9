// Stand-in for Confluence's attachment: a file held by one piece of content.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Attachment extends ContentEntityObject {

    private final ContentEntityObject container;
    private final String mediaType;

    public Attachment(ContentEntityObject container, String fileName, String mediaType) {
        this.container = container;
        this.mediaType = mediaType;
        setTitle(fileName);
    }

    public String getFileName() {
        return getTitle();
    }

    public String getMediaType() {
        return mediaType;
    }

    public ContentEntityObject getContainer() {
        return container;
    }

    public Space getSpace() {
        return container instanceof SpaceContentEntityObject ? ((SpaceContentEntityObject) container).getSpace() : null;
    }

    @Override
    public String getUrlPath() {
        return "/download/attachments/" + container.getId() + "/"
                + URLEncoder.encode(getFileName(), StandardCharsets.UTF_8).replace("+", "%20");
    }
}
