/*
 * Adapts one Confluence SearchResult to the runtime SearchResultItem. The type comes from the
 * result's type string, while title and description are delegated to the formatter. getObject
 * resolves the underlying Confluence entity by type through the injected services and keeps the
 * first non-null result in the object field. getProperty fetches the content entity by handle and
 * reads a string property, falling back to a text property. The constructor sets only the result,
 * formatter and repository; the service fields are filled only by autowiring.
 */
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.SpaceContentEntityObject;
import com.atlassian.confluence.core.persistence.AnyTypeDao;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;
import com.k15t.scroll.repository.confluence.ConfluenceAttachment;
import com.k15t.scroll.runtime.api.content.repository.Attachment;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryManager;
import com.k15t.scroll.runtime.api.content.search.ContentType;
import com.k15t.scroll.runtime.api.content.search.SearchResultItem;

import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfluenceSearchResultItem implements SearchResultItem {

   @Autowired
   private AnyTypeDao anyTypeDao;

   @Autowired
   private AttachmentManager attachmentManager;

   @Autowired
   private ContentPropertyManager contentPropertyManager;

   @Autowired
   private RepositoryManager repositoryManager;

   @Autowired
   private UserAccessor userAccessor;


   private final Repository repository;
   protected final SearchResult searchResult;
   private final SearchResultFormatter formatter;

   protected Object object;


   public ConfluenceSearchResultItem(SearchResult searchResult, SearchResultFormatter formatter,
            Repository repository) {
      this.searchResult = searchResult;
      this.formatter = formatter;
      this.repository = repository;
   }

   @Override
   public ContentType getType() {
      // A blank type yields null. Any other type string is mapped through toContentType, which
      // throws IllegalStateException for types outside page, blog post, user, attachment and
      // status.
      if (StringUtils.isBlank(searchResult.getType())) {
         return null;
      }
      ContentTypeEnum contentTypeEnum = ContentTypeEnum.getByRepresentation(searchResult.getType());
      return ConfluenceContentTypeUtil.toContentType(contentTypeEnum);
   }

   @Override
   public String getDisplayTitle() {
      return formatter.formatTitle(searchResult);
   }

   @Override
   public String getDescription() {
      // Uses a default summary length of 138, passed to the formatter as maxLength.
      return getDescription(138);
   }

   @Override
   public String getDescription(int maxLength) {
      return formatter.formatSummary(searchResult, maxLength);
   }

   @Override
   public Object getObject() {
      // Only a non-null result is cached. When the lookup finds nothing, each call repeats it.
      if (object == null) {
         ContentType type = getType();
         if (type == null) {
            object = null;
         } else {
            switch (type) {
               // Pages and blog posts share one lookup. Users are resolved by the indexed username
               // field, and statuses are returned as the raw object found by handle.
               case USER:
                  object = getUser();
                  break;
               case BLOG_POST:
               case PAGE:
                  object = getAbstractPage();
                  break;
               case ATTACHMENT:
                  object = getAttachment();
                  break;
               case STATUS:
                  object = getAnyTypeObject();
                  break;
               default:
                  object = null;
            }
         }
      }
      return object;
   }

   private User getUser() {
      return userAccessor.getUserByName(searchResult.getField("username"));
   }

   private AbstractPage getAbstractPage() {
      Object potentialContent = getAnyTypeObject();
      // An object found by handle that is not an AbstractPage (for example, deleted or of another
      // class) yields null.
      return potentialContent instanceof AbstractPage ? (AbstractPage) potentialContent : null;
   }

   protected Object getAnyTypeObject() {
      // Each call queries the DAO again. getObject, getEntity and getAttachment each perform their
      // own lookup.
      return anyTypeDao.findByHandle(searchResult.getHandle());
   }

   private Attachment getAttachment() {
      Object potentialAttachment = getAnyTypeObject();
      if (potentialAttachment instanceof com.atlassian.confluence.pages.Attachment) {
         com.atlassian.confluence.pages.Attachment attachment = (com.atlassian.confluence.pages.Attachment) potentialAttachment;
         // The latest version replaces the found attachment, so the container and the wrapped
         // attachment both come from it.
         attachment = (com.atlassian.confluence.pages.Attachment) attachment.getLatestVersion();

         ContentEntityObject entity = attachment.getContainer();
         // Attachments whose container is not space content yield null.
         if (entity instanceof SpaceContentEntityObject) {
            String spaceKey = ((SpaceContentEntityObject) entity).getSpaceKey();

            // For the wrapper's own space, the content is read from this repository. For any other
            // space, the repository manager is asked for that space's repository with no
            // parameters. Either path returns an attachment only when the container's content
            // exists there.
            if (StringUtils.equals(spaceKey, repository.getKey())) {
               Content content = repository.getContent(entity.getIdAsString());
               if (content != null) {
                  return new ConfluenceAttachment(attachment, content, attachmentManager);
               }
            } else {
               Content content = repositoryManager.getRepository(spaceKey, Collections.emptyMap()).getContent(entity.getIdAsString());
               if (content != null) {
                  return new ConfluenceAttachment(attachment, content, attachmentManager);
               }
            }
         }
      }
      return null;
   }

   @Override
   public String getProperty(String key) {
      ContentEntityObject entity = getEntity();
      if (entity == null) {
         return null;
      } else {
         // The string property is tried first and the text property only when that is null. The
         // result is null when neither exists.
         String property = this.contentPropertyManager.getStringProperty(entity, key);
         if (property == null) {
            property = this.contentPropertyManager.getTextProperty(entity, key);
         }

         return property;
      }
   }

   private ContentEntityObject getEntity() {
      Object object = getAnyTypeObject();
      return object instanceof ContentEntityObject ? (ContentEntityObject) object : null;
   }
}
