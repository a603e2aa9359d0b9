// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.security.Principal;
import java.time.Instant;
import java.util.List;

public interface Content {

    enum Type {
        PAGE, BLOG_POST, REPOSITORY_DESCRIPTION
    }

    String getId();

    String getTitle();

    String getMetadata(String key);

    Type getType();

    String getContent();

    String getContent(ContentTransformationHandler handler);

    String getContent(ContentMode mode);

    String getContent(ContentMode mode, ContentTransformationHandler handler);

    boolean isHomePage();

    Instant getCreationDate();

    Instant getLastModificationDate();

    String getCreator();

    String getLastModifier();

    String getRevision();

    String getRevisionComment();

    String getUrl();

    String getShortUrl();

    Content getPrevious();

    Content getNext();

    List<? extends Content> getChildren();

    boolean hasChildren();

    Content getParent();

    List<? extends Content> getAncestors();

    List<Attachment> getAttachments();

    Repository getRepository();

    List<String> getLabels();

    boolean hasPermission(Principal user, ContentPermission contentPermission);
}
