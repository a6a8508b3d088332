package com.brivirix.hd3.domain.status.ldap;

/**
 * Chooses between a prefix match and a match anywhere in the username.
 */
public enum NxLDAPMatchCase {
    /**
     * Match only contacts for which the search text exactly matches the beginning of the
     * username.
     */
    EXACTLY,

    /**
     * Match contacts for which the entered search text matches anywhere in the username
     * (a substring search filter such as "(uid=*text*)" would be built).
     */
    SUBSTRING
    ;
}
