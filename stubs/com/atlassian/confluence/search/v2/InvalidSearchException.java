// Stand-in for Confluence's invalid search exception.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {
}
