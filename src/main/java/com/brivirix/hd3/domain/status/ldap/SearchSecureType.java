package com.brivirix.hd3.domain.status.ldap;

/**
 *  How the connection to the specified server should be secured.
 *
 */
public enum  SearchSecureType {

    /**
     * The connection is unsecured.
     */
    LDAP_SECURE_NONE,

    /**
     * The connection should be secured using SSL.
     */
    LDAP_SECURE_SSL,

    /**
     * The connection should be secured using TLS.
     */
    LDAP_SECURE_TLS,

    /**
     * The connection should be secured using SSL, but should not verify the
     * server's SSL certificate.
     */
    LDAP_SECURE_SSL_TRUST_ALL,

    /**
     * The connection should be secured using StartTLS, but should not verify
     * the server's SSL certificate.
     */
    LDAP_SECURE_START_TLS_TRUST_ALL;

}
