// Stand-in for Confluence's label namespaces.
package com.atlassian.confluence.labels;

public class Namespace {

    public static final Namespace GLOBAL = new Namespace();

    private Namespace() {
    }
}
