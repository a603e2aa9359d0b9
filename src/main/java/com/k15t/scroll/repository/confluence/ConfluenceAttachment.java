/*
 * Presents a Confluence attachment through the repository's Attachment interface. Metadata is read
 * straight from the wrapped attachment, and the file bytes are fetched through the
 * AttachmentManager on request. Permission checks are handed to the content that owns the
 * attachment. Two wrappers are equal when their id strings match, so wrappers created separately
 * for the same attachment compare equal.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.pages.AttachmentManager;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.time.Instant;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ConfluenceAttachment implements Attachment {

  private final com.atlassian.confluence.pages.Attachment attachment;
  private final Content owningContent;
  private final AttachmentManager attachmentManager;

  public ConfluenceAttachment(com.atlassian.confluence.pages.Attachment attachment, Content owningContent, AttachmentManager attachmentManager) {
    this.attachment = attachment;
    this.owningContent = owningContent;
    this.attachmentManager = attachmentManager;
  }

  @Override
  public String getId() {
    return attachment.getIdAsString();
  }

  @Override
  public String getTitle() {
    return attachment.getTitle();
  }

  @Override
  public String getFileName() {
    return attachment.getFileName();
  }

  @Override
  public InputStream getContentAsStream() throws IOException {
    // Each call goes back to the manager for the stored data rather than holding any bytes in this
    // wrapper.
    return attachmentManager.getAttachmentData(attachment);
  }

  @Override
  public String getContentType() {
    return attachment.getMediaType();
  }

  @Override
  public String getVersion() {
    // The numeric version becomes its decimal string, so version 3 is returned as "3".
    return Integer.toString(attachment.getVersion());
  }

  @Override
  public Instant getCreationDate() {
    return attachment.getCreationDate().toInstant();
  }

  @Override
  public Instant getLastModificationDate() {
    return attachment.getLastModificationDate().toInstant();
  }

  @Override
  public String getCreator() {
    // A missing creator yields null instead of failing on getName; getLastModifier below follows
    // the same rule.
    return attachment.getCreator() != null ?  attachment.getCreator().getName() : null;
  }

  @Override
  public String getLastModifier() {
    return attachment.getLastModifier() != null ?  attachment.getLastModifier().getName() : null;
  }

  @Override
  public boolean hasPermission(Principal user, ContentPermission contentPermission) {
    // No check is made on the attachment itself: whatever the owning content allows the user also
    // applies to its attachments.
    return owningContent.hasPermission(user, contentPermission);
  }

  @Override
  public Content getOwningContent() {
    return owningContent;
  }

  @Override
  public boolean equals(Object o) {
    // Equality rests on the id alone, and hashCode below uses the same id so equal wrappers hash
    // alike.
    return this == o || o != null && getClass() == o.getClass() && Objects.equals(getId(), ((ConfluenceAttachment) o).getId());
  }

  @Override
  public int hashCode() {
    return getId().hashCode();
  }


  @Override
  public String toString() {
    // The owning content is included, so its own toString is rendered inside this one.
    return new ToStringBuilder(this)
        .append("owningContent", owningContent)
        .append("id", getId())
        .append("fileName", getFileName())
        .append("contentType", getContentType())
        .append("version", getVersion())
        .toString();
  }
}
