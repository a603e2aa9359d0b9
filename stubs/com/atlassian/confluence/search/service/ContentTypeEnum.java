// Stand-in for Confluence's content types as named in the search index.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    PAGE("page"), BLOG("blogpost"), PERSONAL_INFORMATION("userinfo"), ATTACHMENT("attachment"), USER_STATUS("userstatus"),
    CUSTOM("custom");

    private final String representation;

    ContentTypeEnum(String representation) {
        this.representation = representation;
    }

    public String getRepresentation() {
        return representation;
    }

    /**
     * Null for a representation that names no type.
     */
    public static ContentTypeEnum getByRepresentation(String representation) {
        for (ContentTypeEnum type : values()) {
            if (type.representation.equals(representation)) {
                return type;
            }
        }
        return null;
    }
}
