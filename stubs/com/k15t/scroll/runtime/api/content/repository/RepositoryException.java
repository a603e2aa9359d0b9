// Stand-in for the content runtime API: no behaviour, only the types the plugin uses.
package com.k15t.scroll.runtime.api.content.repository;

public class RepositoryException extends RuntimeException {

    public RepositoryException(String message) {
        super(message);
    }
}
