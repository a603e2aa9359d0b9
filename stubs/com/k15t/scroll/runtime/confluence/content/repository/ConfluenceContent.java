// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.confluence.core.ContentEntityObject;

public interface ConfluenceContent {

    ContentEntityObject getConfluenceContent();
}
