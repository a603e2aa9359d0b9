// Stand-in for Confluence's build number: the system property confluence.build.number, a Confluence 8 build by default.
package com.atlassian.confluence.util;

public class GeneralUtil {

    public static String getBuildNumber() {
        return System.getProperty("confluence.build.number", "9012");
    }
}
