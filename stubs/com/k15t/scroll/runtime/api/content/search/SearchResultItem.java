// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.search;

public interface SearchResultItem {

    ContentType getType();

    String getDisplayTitle();

    String getDescription();

    String getDescription(int maxLength);

    Object getObject();

    String getProperty(String key);
}
