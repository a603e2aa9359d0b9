package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.k15t.scroll.runtime.api.content.search.ContentType;

/**
 * Maps between the runtime ContentType and ContentTypeEnum for pages, blog posts, users,
 * attachments and statuses only. Any other value throws IllegalStateException, and a null
 * argument fails in the switch.
 */
public class ConfluenceContentTypeUtil {

   public static ContentTypeEnum toContentTypeEnum(ContentType contentType) {

      switch (contentType) {

         case PAGE:
            return ContentTypeEnum.PAGE;

         case BLOG_POST:
            return ContentTypeEnum.BLOG;

         case USER:
            return ContentTypeEnum.PERSONAL_INFORMATION;

         case ATTACHMENT:
            return ContentTypeEnum.ATTACHMENT;

         case STATUS:
            return ContentTypeEnum.USER_STATUS;

         default:
            throw new IllegalStateException("Should not happen, right!?!");
      }
   }

   public static ContentType toContentType(ContentTypeEnum contentTypeEnum) {

      switch (contentTypeEnum) {

         case PAGE:
            return ContentType.PAGE;

         case BLOG:
            return ContentType.BLOG_POST;

         case PERSONAL_INFORMATION:
            return ContentType.USER;

         case ATTACHMENT:
            return ContentType.ATTACHMENT;

         case USER_STATUS:
            return ContentType.STATUS;

         default:
            throw new IllegalStateException("Should not happen, right!?!");
      }
   }
}
