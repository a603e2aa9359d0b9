// Stand-in for Confluence's user type: a named principal.
package com.atlassian.user;

import java.security.Principal;

public interface User extends Principal {
}
