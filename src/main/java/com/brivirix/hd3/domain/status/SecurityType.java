/*
 * Integer codes 0 to 4 for connection security; 2 and 4 are the trust-all forms of SSL/TLS and
 * STARTTLS.
 */
package com.brivirix.hd3.domain.status;

public class SecurityType {
    /** Flag values for incoming security policy */
    public static final int SECURITY_TYPE_NONE = 0;
    public static final int SECURITY_TYPE_SSL = 1;
    public static final int SECURITY_TYPE_SSL_TLS_TRUST_ALL = 2;
    public static final int SECURITY_TYPE_START_TLS = 3;
    public static final int SECURITY_TYPE_START_TLS_TRUST_ALL = 4;
}
