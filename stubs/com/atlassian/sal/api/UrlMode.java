// Stand-in for Confluence's URL modes.
package com.atlassian.sal.api;

public enum UrlMode {
    CANONICAL
}
