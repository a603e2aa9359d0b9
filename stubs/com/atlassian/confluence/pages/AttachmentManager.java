// Stand-in for Confluence's attachment manager, over the in-memory store.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.host.ContentStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

public class AttachmentManager {

    private final ContentStore store;

    public AttachmentManager(ContentStore store) {
        this.store = store;
    }

    public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
        return store.all(Attachment.class).stream()
                .filter(attachment -> attachment.getContainer() == content && attachment.isLatestVersion())
                .collect(Collectors.toList());
    }

    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        return getLatestVersionsOfAttachments(content).stream()
                .filter(attachment -> attachment.getFileName().equals(fileName))
                .findFirst().orElse(null);
    }

    public InputStream getAttachmentData(Attachment attachment) {
        return new ByteArrayInputStream(store.getData(attachment));
    }
}
