// Stand-in for Confluence's content properties, over the in-memory store.
package com.atlassian.confluence.core;

import com.atlassian.confluence.host.ContentStore;

/**
 * Read-only here: values go in only through ContentStore.setProperty, whereas Confluence's manager
 * also has setters.
 */
public class ContentPropertyManager {

    private final ContentStore store;

    public ContentPropertyManager(ContentStore store) {
        this.store = store;
    }

    public String getStringProperty(ContentEntityObject entity, String key) {
        return store.getProperty(entity, key, false);
    }

    public String getTextProperty(ContentEntityObject entity, String key) {
        return store.getProperty(entity, key, true);
    }
}
