/*
 * Groups integer reason codes, numbered 1 to 9 under ServerInstance, for LDAP server settings that
 * are rejected.
 */
package com.brivirix.hd3.domain.status.ldap;

/**
 *  Indicates the reason(s) why the LDAP data is not acceptable.
 */
public class LDAPErrors {
    /**
     * These fields are compile-time constants, so LDAPErrors.ServerInstance.EMPTY_ID can be read
     * without creating either class.
     */
    public class ServerInstance {
        static public final int EMPTY_ID = 1;
        static public final int EMPTY_ADDRESS = 2;
        static public final int INVALID_PORT = 3;
        static public final int CANNOT_COMBINE_SSL_AND_TLS = 4;
        static public final int MISMATCHED_BIND_DN_AND_PW = 5;
        static public final int INVALID_BIND_DN = 6;
        static public final int INVALID_BASE_DN = 7;
        static public final int CANNOT_INITIALIZE_SSL = 8;
        static public final int TLS_FAILED = 9;
    }
}
