// Stand-in for Confluence's application properties: the base URL is the system property confluence.base.url.
package com.atlassian.sal.api;

public class ApplicationProperties {

    public String getBaseUrl(UrlMode urlMode) {
        return System.getProperty("confluence.base.url", "http://localhost:8090");
    }
}
