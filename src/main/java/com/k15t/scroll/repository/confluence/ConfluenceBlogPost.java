/*
 * Adapts a Confluence blog post to the repository Content interface as a flat item: it has no
 * parent, children or ancestors. Previous and next come from the PageManager's blog post lookups
 * rather than from a tree. Rendering is handed to the ConfluenceContentTransformer together with
 * the reference resolver, and permission checks go to the PermissionHelper. The constructor only
 * fills the final fields, so the @Autowired managers must be injected afterwards by a bean
 * factory; for this reason the neighbours built by getPrevious and getNext are passed through
 * autowireBean before they are returned.
 */
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.PageManager;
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
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class ConfluenceBlogPost implements Content, ConfluenceContent {

  /**
   * These are set by autowiring, not by the constructor; until autowireBean has run on an
   * instance, navigation, URL and attachment calls would find them null.
   */
  @Autowired
  private AttachmentManager attachmentManager;

  @Autowired
  private AutowireCapableBeanFactory autowireCapableBeanFactory;

  @Autowired
  private PageManager pageManager;

  @Autowired
  private ApplicationProperties applicationProperties;

  /**
   * The repository, resolver, helper and transformer are handed on unchanged to neighbouring
   * posts, so navigating keeps every post in the same repository and rendering setup.
   */
  private final BlogPost confluenceBlogPost;
  private final Repository repository;
  private final ReferenceResolver referenceResolver;
  private final PermissionHelper permissionHelper;
  private final ConfluenceContentTransformer contentTransformer;

  public ConfluenceBlogPost(BlogPost confluenceBlogPost,
                           Repository repository,
                           ReferenceResolver referenceResolver,
                           PermissionHelper permissionHelper,
                           ConfluenceContentTransformer contentTransformer) {
    this.confluenceBlogPost = confluenceBlogPost;
    this.repository = repository;
    this.referenceResolver = referenceResolver;
    this.permissionHelper = permissionHelper;
    this.contentTransformer = contentTransformer;
  }


  @Override
  public Content getPrevious() {
    BlogPost previousConfluenceBlogPost = pageManager.findPreviousBlogPost(confluenceBlogPost);

    // When no previous post is found, the result is null rather than an empty wrapper; getNext
    // handles the last post the same way.
    if (previousConfluenceBlogPost != null) {
      ConfluenceBlogPost blogPost = new ConfluenceBlogPost(previousConfluenceBlogPost, repository, referenceResolver, permissionHelper, contentTransformer);
      // A wrapper made with new is not known to the container, so its @Autowired fields are filled
      // here before it is used.
      autowireCapableBeanFactory.autowireBean(blogPost);
      return blogPost;
    }
    return null;
  }

  @Override
  public Content getNext() {
    BlogPost nextConfluenceBlogPost = pageManager.findNextBlogPost(confluenceBlogPost);

    if (nextConfluenceBlogPost != null) {
      ConfluenceBlogPost blogPost = new ConfluenceBlogPost(nextConfluenceBlogPost, repository, referenceResolver, permissionHelper, contentTransformer);
      autowireCapableBeanFactory.autowireBean(blogPost);
      return blogPost;
    }
    return null;
  }

  @Override
  public String getId() {
    return confluenceBlogPost.getIdAsString();
  }

  @Override
  public String getTitle() {
    return confluenceBlogPost.getTitle();
  }

  @Override
  public String getMetadata(String key) {
    // No metadata is exposed for blog posts; every key gives null.
    return null;
  }

  @Override
  public Type getType() {
    return Type.BLOG_POST;
  }

  @Override
  public String getContent() {
    // The shorter overloads all end in the two-argument form, defaulting to FULL mode and no
    // handler.
    return getContent(ContentMode.FULL, null);
  }

  @Override
  public String getContent(ContentTransformationHandler handler) throws ContentTransformationException {
    return getContent(ContentMode.FULL, handler);
  }

  @Override
  public String getContent(ContentMode mode) {
    return getContent(mode, null);
  }

  @Override
  public String getContent(ContentMode mode, ContentTransformationHandler handler) {
    // The transformer gets the raw post, the requested mode, the optional handler and this post's
    // resolver; the last argument is always an empty map here.
    return contentTransformer.transform(confluenceBlogPost, mode, handler, referenceResolver, Collections.emptyMap());
  }

  @Override
  public boolean isHomePage() {
    return false;
  }

  @Override
  public Instant getCreationDate() {
    return confluenceBlogPost.getCreationDate().toInstant();
  }

  @Override
  public Instant getLastModificationDate() {
    return confluenceBlogPost.getLastModificationDate().toInstant();
  }

  @Override
  public String getCreator() {
    // A post without a recorded creator yields null; the same applies to the last modifier below.
    return Optional.ofNullable(confluenceBlogPost.getCreator())
        .map(Principal::getName)
        .orElse(null);
  }

  @Override
  public String getLastModifier() {
    return Optional.ofNullable(confluenceBlogPost.getLastModifier())
        .map(Principal::getName)
        .orElse(null);
  }

  @Override
  public String getRevision() {
    return Integer.toString(confluenceBlogPost.getVersion());
  }

  @Override
  public String getRevisionComment() {
    return confluenceBlogPost.getVersionComment();
  }

  @Override
  public String getUrl() {
    // The canonical base URL is joined to the post's own path by plain concatenation, with no
    // separator added between them.
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    String urlPath = confluenceBlogPost.getUrlPath();
    return baseUrl + urlPath;
  }

  @Override
  public String getShortUrl() {
    String baseUrl = applicationProperties.getBaseUrl(UrlMode.CANONICAL);
    // The short form places the post's tiny link identifier under the /x/ path of the canonical
    // base URL.
    String urlPath = "/x/" + new TinyUrl(confluenceBlogPost).getIdentifier();
    return baseUrl + urlPath;
  }

  @Override
  public List<? extends Content> getChildren() {
    // Blog posts have no hierarchy here, so children and ancestors are always empty and the parent
    // is always null.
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
    // Attachments are listed for the latest version of the post, and each wrapper names this post
    // as its owner, so attachment permissions follow this post.
    AbstractPage latestVersionOfPost = confluenceBlogPost.getLatestVersion();
    List<com.atlassian.confluence.pages.Attachment> attachments = attachmentManager.getLatestVersionsOfAttachments(latestVersionOfPost);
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

  public BlogPost getConfluenceBlogPost() {
    return confluenceBlogPost;
  }

  @Override
  public List<String> getLabels() {
    List<Label> labels = confluenceBlogPost.getLabels();
    // The list is sized to the label count and keeps the labels' order, holding only their names.
    List<String> labelNames = new ArrayList<String>(labels.size());
    for (Label label : labels) {
      labelNames.add(label.getName());
    }
    return labelNames;
  }

  @Override
  public boolean hasPermission(Principal user, ContentPermission contentPermission) {
    return permissionHelper.hasPermission(this, user, contentPermission);
  }

  @Override
  public AbstractPage getConfluenceContent() {
    return confluenceBlogPost;
  }

  @Override
  public boolean equals(Object o) {
    // Two wrappers are equal when they are of the same class and wrap equal blog posts, which
    // matches hashCode below.
    return this == o || o != null && getClass() == o.getClass() && confluenceBlogPost.equals(((ConfluenceBlogPost) o).confluenceBlogPost);
  }

  @Override
  public int hashCode() {
    return confluenceBlogPost.hashCode();
  }

  @Override
  public String toString() {
    // The repository's own toString is embedded in the output.
    return "ConfluenceBlogPost{" +
        "id='" + getId() + '\'' +
        ", title='" + getTitle() + '\'' +
        ", repository=" + repository +
        '}';
  }
}
