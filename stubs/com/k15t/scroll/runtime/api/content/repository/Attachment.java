// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.time.Instant;

public interface Attachment {

    String getId();

    String getTitle();

    String getFileName();

    InputStream getContentAsStream() throws IOException;

    String getContentType();

    String getVersion();

    Instant getCreationDate();

    Instant getLastModificationDate();

    String getCreator();

    String getLastModifier();

    boolean hasPermission(Principal user, ContentPermission contentPermission);

    Content getOwningContent();
}
