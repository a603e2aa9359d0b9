// Stand-in for Confluence's page: a node of the space's page tree.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.util.ArrayList;
import java.util.List;

public class Page extends AbstractPage {

    private Page parent;
    private final List<Page> children = new ArrayList<>();

    public Page(Space space, String title, String body) {
        super(space, title, body);
    }

    public Page getParent() {
        return parent;
    }

    /**
     * Appends this page to the parent's children, which keep that order.
     */
    public void setParent(Page parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /**
     * Children come back in the order they were attached, whereas Confluence sorts them by
     * position and then by title.
     */
    public List<Page> getSortedChildren() {
        return new ArrayList<>(children);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isHomePage() {
        return getSpace() != null && getSpace().getHomePage() == this;
    }

    @Override
    public String getUrlPath() {
        return "/display/" + getSpaceKey() + "/" + encodedTitle();
    }
}
