// Stand-in for Confluence's short link identifier: the content id's bytes, Base64 URL-safe.
package com.atlassian.confluence.pages;

import java.math.BigInteger;
import java.util.Base64;

public class TinyUrl {

    private final long id;

    public TinyUrl(AbstractPage page) {
        this.id = page.getId();
    }

    public String getIdentifier() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(BigInteger.valueOf(id).toByteArray());
    }
}
