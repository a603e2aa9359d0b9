// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.search;

public enum ContentType {
    PAGE, BLOG_POST, USER, ATTACHMENT, STATUS
}
