// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.permission;

public enum ContentPermission {
    VIEW, EDIT
}
