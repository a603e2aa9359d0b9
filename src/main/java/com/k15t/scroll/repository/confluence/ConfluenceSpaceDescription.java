/*
 * Adapts a Confluence space description to the repository Content interface as a standalone item
 * of type REPOSITORY_DESCRIPTION. It has no navigation or hierarchy: previous, next and parent are
 * null, and children and ancestors are empty. Its body is returned as stored, without the content
 * transformer, and the repository answers permission checks. Only the URL and attachment lookups
 * need the two @Autowired collaborators, which must be injected after construction.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;

import java.security.Principal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

public class ConfluenceSpaceDescription implements Content {

  /**
   * These are not set by the constructor; getUrl, getShortUrl and getAttachments need them filled
   * by autowiring first.
   */
  @Autowired
  private ApplicationProperties applicationProperties;

  @Autowired
  private AttachmentManager attachmentManager;

  private final SpaceDescription spaceDescription;
  private final Repository repository;

  public ConfluenceSpaceDescription(SpaceDescription spaceDescription, Repository repository) {
    this.spaceDescription = spaceDescription;
    this.repository = repository;
  }

  public SpaceDescription getSpaceDescription() {
    return spaceDescription;
  }

  @Override
  public String getId() {
    return spaceDescription.getIdAsString();
  }

  @Override
  public String getTitle() {
    return spaceDescription.getTitle();
  }

  @Override
  public String getMetadata(String key) {
    // No metadata is exposed; every key gives null.
    return null;
  }

  @Override
  public Type getType() {
    return Type.REPOSITORY_DESCRIPTION;
  }

  @Override
  public String getContent() throws ContentTransformationException {
    // Every overload ends in the two-argument form with a null mode and handler.
    return getContent(null, null);
  }

  @Override
  public String getContent(ContentTransformationHandler handler) throws ContentTransformationException {
    return getContent(null, null);
  }

  @Override
  public String getContent(ContentMode mode) throws ContentTransformationException {
    return getContent(null, null);
  }

  @Override
  public String getContent(ContentMode mode, ContentTransformationHandler handler) throws ContentTransformationException {
    // Mode and handler play no part here: the stored body string is returned unchanged, with no
    // transformation or reference resolution.
    return spaceDescription.getBodyAsString();
  }

  @Override
  public boolean isHomePage() {
    return false;
  }

  @Override
  public Instant getCreationDate() {
    return spaceDescription.getCreationDate().toInstant();
  }

  @Override
  public Instant getLastModificationDate() {
    return spaceDescription.getLastModificationDate().toInstant();
  }

  @Override
  public String getCreator() {
    // A missing creator or last modifier yields null rather than failing on getName.
    return spaceDescription.getCreator() != null ?  spaceDescription.getCreator().getName() : null;
  }

  @Override
  public String getLastModifier() {
    return spaceDescription.getLastModifier() != null ?  spaceDescription.getLastModifier().getName() : null;
  }

  @Override
  public String getRevision() {
    return Integer.toString(spaceDescription.getVersion());
  }

  @Override
  public String getRevisionComment() {
    return spaceDescription.getVersionComment();
  }

  @Override
  public String getUrl() {
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    // The canonical base URL and the description's path are joined by plain concatenation.
    String urlPath = spaceDescription.getUrlPath();
    return baseUrl + urlPath;
  }

  @Override
  public String getShortUrl() {
    // There is no separate short form, so the full URL is returned.
    return getUrl();
  }

  @Override
  public Content getPrevious() {
    // As a standalone item it has no previous or next content, no parent, no children and no
    // ancestors.
    return null;
  }

  @Override
  public Content getNext() {
    return null;
  }

  @Override
  public List<? extends Content> getChildren() {
    return Collections.emptyList();
  }

  @Override
  public boolean hasChildren() {
    return false;
  }

  @Override
  public Content getParent() {
    return null;
  }

  @Override
  public List<? extends Content> getAncestors() {
    return Collections.emptyList();
  }

  @Override
  public List<Attachment> getAttachments() {
    List<Attachment> result = new ArrayList<Attachment>();
    // The latest version is used so that the attachments match the current description.
    ContentEntityObject latestVersion = spaceDescription.getLatestVersion();
    // The instanceof test is also false for a null latest version, which leaves the result empty.
    if (latestVersion instanceof ContentEntityObject) {
      List<com.atlassian.confluence.pages.Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(latestVersion);
      for (com.atlassian.confluence.pages.Attachment attachment : attachments) {
        // Each wrapper names this description as owner, so its permission checks end at the
        // repository-level check below.
        result.add(new ConfluenceAttachment(attachment, this, attachmentManager));
      }
    }
    return result;
  }

  @Override
  public Repository getRepository() {
    return repository;
  }

  @Override
  public List<String> getLabels() {
    List<Label> labels = spaceDescription.getLabels();
    List<String> labelNames = new ArrayList<String>(labels.size());
    for (Label label : labels) {
      labelNames.add(label.getName());
    }
    return labelNames;
  }

  @Override
  public boolean hasPermission(Principal user, ContentPermission contentPermission) {
    // Unlike pages, no per-item check is made; the repository decides for the given user and
    // permission.
    return repository.hasPermission(user, contentPermission);
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hashCode both rest on the id string of the wrapped space description.
    return this == o || o != null && getClass() == o.getClass() && isEqual((ConfluenceSpaceDescription) o);
  }

  private boolean isEqual(@Nonnull ConfluenceSpaceDescription that) {
    return Objects.equals(spaceDescription.getIdAsString(), that.spaceDescription.getIdAsString());
  }

  @Override
  public int hashCode() {
    return spaceDescription.getIdAsString().hashCode();
  }
}
