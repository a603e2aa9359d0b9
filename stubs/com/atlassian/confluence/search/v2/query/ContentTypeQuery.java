// Stand-in for Confluence's search query of that name: holds its arguments.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Set;

public class ContentTypeQuery implements SearchQuery {

    private final Set<ContentTypeEnum> contentTypes;

    public ContentTypeQuery(Set<ContentTypeEnum> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public Set<ContentTypeEnum> getContentTypes() {
        return contentTypes;
    }
}
