// Stand-in for Confluence's blog post, dated by its posting day (UTC).
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class BlogPost extends AbstractPage {

    private static final DateTimeFormatter DAY_PATH = DateTimeFormatter.ofPattern("yyyy/MM/dd").withZone(ZoneOffset.UTC);

    public BlogPost(Space space, String title, String body, Date postingDate) {
        super(space, title, body);
        setCreationDate(postingDate);
        setLastModificationDate(postingDate);
    }

    public Date getPostingDate() {
        return getCreationDate();
    }

    @Override
    public String getUrlPath() {
        return "/display/" + getSpaceKey() + "/" + DAY_PATH.format(getPostingDate().toInstant()) + "/" + encodedTitle();
    }
}
