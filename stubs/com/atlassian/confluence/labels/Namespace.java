// Stand-in for Confluence's label namespaces.
package com.atlassian.confluence.labels;

public class Namespace {

    public static final Namespace GLOBAL = new Namespace("global");

    private final String prefix;

    private Namespace(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
