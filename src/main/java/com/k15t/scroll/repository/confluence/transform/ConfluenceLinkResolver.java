package com.k15t.scroll.repository.confluence.transform;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves Confluence links, absolute under the canonical base URL or as paths, to the content or
 * attachment they point at. Unknown forms and targets give null.
 */
public class ConfluenceLinkResolver {

    /**
     * Space key, then for blog posts the posting day, then the title.
     */
    private static final Pattern DISPLAY_LINK =
            Pattern.compile("/display/([^/?#]+)/(?:(\\d{4})/(\\d{2})/(\\d{2})/)?([^/?#]+)(?:[?#].*)?");
    private static final Pattern VIEW_PAGE_LINK = Pattern.compile("/pages/viewpage\\.action\\?pageId=(\\d+)(?:[&#].*)?");
    private static final Pattern ATTACHMENT_LINK = Pattern.compile("/download/attachments/(\\d+)/([^/?#]+)(?:[?#].*)?");

    @Autowired
    private ApplicationProperties applicationProperties;

    @Autowired
    private AttachmentManager attachmentManager;

    @Autowired
    private PageManager pageManager;


    public AbstractPage getAbstractPageForLink(String link) {
        String path = toPath(link);
        Matcher viewPage = VIEW_PAGE_LINK.matcher(path);
        if (viewPage.matches()) {
            return this.pageManager.getAbstractPage(Long.parseLong(viewPage.group(1)));
        }

        Matcher display = DISPLAY_LINK.matcher(path);
        if (!display.matches()) {
            return null;
        }
        String spaceKey = decode(display.group(1));
        String title = decode(display.group(5));
        if (display.group(2) == null) {
            return this.pageManager.getPage(spaceKey, title);
        }
        // Noon UTC of the posting day, as the repository asks for blog posts.
        Calendar postingDay = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        postingDay.clear();
        postingDay.set(Integer.parseInt(display.group(2)), Integer.parseInt(display.group(3)) - 1,
                Integer.parseInt(display.group(4)), 12, 0);
        return this.pageManager.getBlogPost(spaceKey, title, postingDay);
    }


    public Attachment getAttachmentForLink(String link) {
        Matcher matcher = ATTACHMENT_LINK.matcher(toPath(link));
        if (!matcher.matches()) {
            return null;
        }
        AbstractPage content = this.pageManager.getAbstractPage(Long.parseLong(matcher.group(1)));
        return content != null ? this.attachmentManager.getAttachment(content, decode(matcher.group(2))) : null;
    }


    /**
     * Strips the canonical base URL; a null link becomes an empty path that matches nothing.
     */
    private String toPath(String link) {
        if (link == null) {
            return "";
        }
        String baseUrl = this.applicationProperties.getBaseUrl(UrlMode.CANONICAL);
        return link.startsWith(baseUrl) ? link.substring(baseUrl.length()) : link;
    }


    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
