// Stand-in for Confluence's plain user implementation.
package com.atlassian.user.impl;

import com.atlassian.user.User;

public class DefaultUser implements User {

    /**
     * Only the name is kept here, whereas Atlassian's DefaultUser also carries a full name and an
     * email address.
     */
    private final String name;

    public DefaultUser(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
