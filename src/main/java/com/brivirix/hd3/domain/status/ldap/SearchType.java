package com.brivirix.hd3.domain.status.ldap;

/**
 * Chooses which attributes the search text is matched against. For the name types, a comma splits
 * the text into last and first name. Without a comma, the whole text goes to the chosen field. The
 * custom type takes the text as a filter rather than a value.
 */
public enum SearchType {
    /**
     * When a user search is initiated, this option should be set if the user changes its search type to “Last Name”.
     * If the search text is "Last Name, First Name" then only the "Last Name" field should be searched against.
     *  If the search text is "Last Name First Name" then that text will only be searched against the "Last Name" field.
     */
    LDAP_SEARCH_LAST_NAME,

    /**
     * When a user search is initiated, this option should be set if the user changes its search type to “First Name”.
     * If the search text is "Last Name, First Name" then only the "First Name" field should be searched against.
     * If the search text is "Last Name First Name" then that text will only be searched against the "First Name" field.
     */
    LDAP_SEARCH_FIRST_NAME,

    /**
     * When a user search is initiated, this option should be set if the user changes its search type to "Display Name".
     * If the search text is "Last Name, First Name" then the search text should be searched against the first and last
     * name in the LDAP search filter. If the search text is "Last Name First Name" then that text will also be searched
     * against in the LDAP search filter.
     */
    LDAP_SEARCH_FULL_NAME,

    /**
     * When a user search is initiated, this option should be set if the user changes its search type to "Email".
     */
    LDAP_SEARCH_EMAIL_ADDRESS,

    /**
     * When a user search is initiated, this option should be set if the user changes its search type to "User ID".
     */
    LDAP_SEARCH_USER_ID,

    /**
     * When a user search is initiated, this option should be set if the user changes its search type to "Custom".
     * This option allows a search of any LDAP field, custom built by a search filter (e.g. "facility:lawn").
     */
    LDAP_SEARCH_CUSTOM_SEARCH_FILTER
    ;
}
