// Stand-in for Confluence's search constants.
package com.atlassian.bonnie;

import org.apache.lucene.util.Version;

public class BonnieConstants {

    public static final Version LUCENE_VERSION = Version.LUCENE_4_10_4;
}
