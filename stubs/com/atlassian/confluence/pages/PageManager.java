// Stand-in for Confluence's page manager, over the in-memory store.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.host.ContentStore;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

public class PageManager {

    private final ContentStore store;

    public PageManager(ContentStore store) {
        this.store = store;
    }

    public AbstractPage getAbstractPage(long id) {
        Object entity = store.get(id);
        return entity instanceof AbstractPage ? (AbstractPage) entity : null;
    }

    public Page getPage(String spaceKey, String title) {
        return current(Page.class, spaceKey)
                .filter(page -> page.getTitle().equals(title))
                .findFirst().orElse(null);
    }

    /**
     * Matches the posting day as seen in the calendar's own time zone.
     */
    public BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
        ZoneId zone = day.getTimeZone().toZoneId();
        LocalDate wanted = day.toInstant().atZone(zone).toLocalDate();
        return current(BlogPost.class, spaceKey)
                .filter(post -> post.getTitle().equals(title))
                .filter(post -> post.getPostingDate().toInstant().atZone(zone).toLocalDate().equals(wanted))
                .findFirst().orElse(null);
    }

    public BlogPost findPreviousBlogPost(BlogPost post) {
        return current(BlogPost.class, post.getSpaceKey())
                .filter(other -> other.getPostingDate().before(post.getPostingDate()))
                .max(Comparator.comparing(BlogPost::getPostingDate)).orElse(null);
    }

    public BlogPost findNextBlogPost(BlogPost post) {
        return current(BlogPost.class, post.getSpaceKey())
                .filter(other -> other.getPostingDate().after(post.getPostingDate()))
                .min(Comparator.comparing(BlogPost::getPostingDate)).orElse(null);
    }

    private <T extends AbstractPage> Stream<T> current(Class<T> type, String spaceKey) {
        return store.all(type).stream()
                .filter(page -> Objects.equals(page.getSpaceKey(), spaceKey))
                .filter(page -> page.isLatestVersion() && !page.isDeleted() && !page.isDraft());
    }
}
