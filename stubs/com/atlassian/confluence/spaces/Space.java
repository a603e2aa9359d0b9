// Stand-in for Confluence's space.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;

public class Space {

    private final String key;
    private final String name;
    private Page homePage;
    private SpaceDescription description;

    public Space(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Page getHomePage() {
        return homePage;
    }

    public void setHomePage(Page homePage) {
        this.homePage = homePage;
    }

    public SpaceDescription getDescription() {
        return description;
    }

    public void setDescription(SpaceDescription description) {
        this.description = description;
    }
}
