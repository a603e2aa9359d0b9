/*
 * Adapts a Confluence page to the repository Content interface and exposes the page tree for
 * navigation. getNext and getPrevious walk the sorted page tree in depth-first order. getParent
 * and getAncestors wrap parent pages through createScrollPage, while getChildren looks each child
 * up in the repository by id. Every wrapper built here gets the same repository, resolver,
 * permission helper and transformer, and is autowired, because the constructor does not set its
 * @Autowired fields. Ancestors are computed once and kept in a field.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.TinyUrl;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.k15t.scroll.repository.confluence.permission.PermissionHelper;
import com.k15t.scroll.repository.confluence.transform.ConfluenceContentTransformer;
import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.ContentMode;
import com.k15t.scroll.runtime.api.content.repository.ReferenceResolver;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationException;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.repository.ConfluenceContent;

import java.security.Principal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class ConfluencePage implements Content, ConfluenceContent {

  /**
   * These are injected by autowireBean after construction; getUrl, getShortUrl, getAttachments and
   * createScrollPage depend on them.
   */
  @Autowired
  private ApplicationProperties applicationProperties;

  @Autowired
  private AttachmentManager attachmentManager;

  @Autowired
  private AutowireCapableBeanFactory autowireCapableBeanFactory;

  private final Page confluencePage;
  private final Repository repository;
  private final ReferenceResolver referenceResolver;
  private final PermissionHelper permissionHelper;
  private final ConfluenceContentTransformer contentTransformer;

  /**
   * Null until the first getAncestors call, then reused for the life of this wrapper.
   */
  private List<Content> ancestors;

  public ConfluencePage(Page confluencePage,
                        Repository repository,
                        ReferenceResolver referenceResolver,
                        PermissionHelper permissionHelper,
                        ConfluenceContentTransformer contentTransformer) {
    this.confluencePage = confluencePage;
    this.repository = repository;
    this.referenceResolver = referenceResolver;
    this.permissionHelper = permissionHelper;
    this.contentTransformer = contentTransformer;
  }


  @Override
  public String getId() {
    return confluencePage.getIdAsString();
  }

  @Override
  public String getTitle() {
    return confluencePage.getTitle();
  }

  @Override
  public String getMetadata(String key) {
    return null;
  }

  @Override
  public Type getType() {
    return Type.PAGE;
  }

  @Override
  public String getContent() {
    return getContent(ContentMode.FULL, null);
  }

  @Override
  public String getContent(@Nullable ContentTransformationHandler handler) throws ContentTransformationException {
    return getContent(ContentMode.FULL, handler);
  }

  @Override
  public String getContent(ContentMode mode) {
    return getContent(mode, null);
  }

  @Override
  public String getContent(ContentMode mode, ContentTransformationHandler handler) {
    // The transformer receives the raw page, the mode, the optional handler and this page's
    // resolver, with an empty map as the last argument.
    return contentTransformer.transform(confluencePage, mode, handler, referenceResolver, Collections.emptyMap());
  }

  @Override
  public boolean isHomePage() {
    return confluencePage.isHomePage();
  }

  @Override
  public Instant getCreationDate() {
    return confluencePage.getCreationDate().toInstant();
  }

  @Override
  public Instant getLastModificationDate() {
    return confluencePage.getLastModificationDate().toInstant();
  }

  @Override
  public String getCreator() {
    // An absent creator or last modifier gives null instead of failing on getName.
    return Optional.ofNullable(confluencePage.getCreator())
        .map(Principal::getName)
        .orElse(null);
  }

  @Override
  public String getLastModifier() {
    return Optional.ofNullable(confluencePage.getLastModifier())
        .map(Principal::getName)
        .orElse(null);
  }

  @Override
  public String getRevision() {
    return Integer.toString(confluencePage.getVersion());
  }

  @Override
  public String getRevisionComment() {
    return confluencePage.getVersionComment();
  }

  @Override
  public String getUrl() {
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    String urlPath = confluencePage.getUrlPath();
    return baseUrl + urlPath;
  }

  @Override
  public String getShortUrl() {
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    // The tiny link identifier goes under /x/ on the canonical base URL.
    String urlPath = "/x/" + new TinyUrl(confluencePage).getIdentifier();
    return baseUrl + urlPath;
  }

  @Override
  public Content getPrevious() {
    // A top-level page has no parent and therefore no previous page.
    Page parent = this.confluencePage.getParent();
    if (parent == null) {
      return null;
    }

    List<Page> siblings = parent.getSortedChildren();
    int position = siblings.indexOf(confluencePage);

    // In depth-first order, the page before this one is the deepest last descendant of the
    // previous sibling, or the parent when this is the first child. Example: parent P has children
    // [A, B] and A has children [A1, A2]; for B the result is A2, and for A it is P.
    if (position > 0) {
      Page prevSibling = siblings.get(position - 1);
      if (prevSibling.hasChildren()) {
        return createScrollPage(getLastChildRecursively(prevSibling));
      }
      return createScrollPage(prevSibling);
    }

    return createScrollPage(parent);
  }

  private Page getLastChildRecursively(Page parentPage) {
    if (parentPage.hasChildren()) {
      // Follows the last sorted child downward until it reaches a page without children; a page
      // without children returns itself.
      List<Page> children = parentPage.getSortedChildren();
      return getLastChildRecursively(children.get(children.size() - 1));
    }
    return parentPage;
  }

  private ConfluencePage createScrollPage(Page page) {
    ConfluencePage result = new ConfluencePage(page, repository, referenceResolver, permissionHelper, contentTransformer);

    // Needed because pages built with new do not otherwise receive their @Autowired fields.
    autowireCapableBeanFactory.autowireBean(result);

    return result;
  }

  @Override
  public Content getNext() {
    // The first sorted child comes next in depth-first order.
    if (this.confluencePage.hasChildren()) {
      return createScrollPage(this.confluencePage.getSortedChildren().get(0));
    }

    // Without children, the next page is the next sibling of this page or of its nearest ancestor
    // that has one. Example: C is the last child of B, B is the last child of A, and A is followed
    // by D; the loop tries C, then B, then A, and stops at D. When it passes the top without a
    // match, getNextSibling(null) gives null and the result is null.
    Page nextSibling = getNextSibling(this.confluencePage);
    // walk up the tree until an ancestor with a next sibling is found
    for (Page oneUp = this.confluencePage; nextSibling == null && oneUp != null; oneUp = oneUp.getParent(), nextSibling = getNextSibling(oneUp)) {
    }

    return nextSibling != null ? createScrollPage(nextSibling) : null;
  }

  private Page getNextSibling(Page previousSibling) {
    // A null page or a top-level page has no siblings to step to.
    if (previousSibling == null || previousSibling.getParent() == null) {
      return null;
    }
    List<Page> siblings = previousSibling.getParent().getSortedChildren();
    int position = siblings.indexOf(previousSibling);
    // The last sibling has no following one, so null is returned.
    if (siblings.size() > position + 1) {
      return siblings.get(position + 1);
    }
    return null;
  }

  @Override
  public List<Content> getChildren() {
    List<Content> children = new ArrayList<Content>();
    for (Page childPage : confluencePage.getSortedChildren()) {
      // Children are fetched from the repository by id, so their type and wiring are whatever the
      // repository returns, not a wrapper built here.
      children.add(repository.getContent(childPage.getIdAsString()));
    }
    return children;
  }

  @Override
  public boolean hasChildren() {
    return confluencePage.hasChildren();
  }

  @Override
  public Content getParent() {
    Page parentPage = confluencePage.getParent();
    return parentPage != null ? createScrollPage(parentPage) : null;
  }

  @Override
  public List<Content> getAncestors() {
    if (ancestors == null) {
      // Each parent is added at the front, so the list runs from the top-level page down to the
      // direct parent; for C under B under A it is [A, B]. A top-level page gets an empty list.
      LinkedList<Content> newAncestors = new LinkedList<Content>();
      Page ancestor = confluencePage;
      while ((ancestor = ancestor.getParent()) != null) {
        newAncestors.addFirst(createScrollPage(ancestor));
      }
      ancestors = newAncestors;
    }
    return ancestors;
  }

  @Override
  public List<Attachment> getAttachments() {
    // Attachments come from the page's latest version, and each wrapper names this page as owner,
    // so its permission checks come back here.
    AbstractPage latestVersionOfPage = confluencePage.getLatestVersion();
    List<com.atlassian.confluence.pages.Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(latestVersionOfPage);
    List<Attachment> result = new ArrayList<Attachment>();
    for (com.atlassian.confluence.pages.Attachment attachment : attachments) {
      result.add(new ConfluenceAttachment(attachment, this, attachmentManager));
    }
    return result;
  }

  @Override
  public Repository getRepository() {
    return repository;
  }

  public Page getConfluencePage() {
    return confluencePage;
  }

  @Override
  public List<String> getLabels() {
    List<Label> labels = confluencePage.getLabels();
    List<String> labelNames = new ArrayList<String>(labels.size());
    for (Label label : labels) {
      labelNames.add(label.getName());
    }
    return labelNames;
  }

  @Override
  public boolean hasPermission(Principal user, ContentPermission contentPermission) {
    // PermissionHelper decides for this wrapper, and attachments inherit the answer through
    // hasPermission on their owner.
    return permissionHelper.hasPermission(this, user, contentPermission);
  }

  @Override
  public AbstractPage getConfluenceContent() {
    return confluencePage;
  }

  @Override
  public boolean equals(Object o) {
    // Two wrappers are equal when they are of the same class and wrap equal pages, which matches
    // hashCode below.
    return this == o || o != null && getClass() == o.getClass() && confluencePage.equals(((ConfluencePage) o).confluencePage);
  }

  @Override
  public int hashCode() {
    return confluencePage.hashCode();
  }

  @Override
  public String toString() {
    return "ConfluenceRepositoryPage{" +
        "confluencePage=" + confluencePage +
        ", repository=" + repository +
        '}';
  }
}
