package com.brivirix.hd3.domain.status;

/**
 * EWS connection/configuration information used as host auth property keys.
 */
public class EWSConstants {

    /**
     * Keys that can be used for setting properties
     * and their expected String value type is described in this class
     */
    public static class Properties {

        /**
         * Property keys are matched by exact, case-sensitive string. Each key's value is expected
         * as a String, as the class comment states.
         */
        public static final String URL = "NxEWSUrl";
        public static final String SERVER_BUILD_NUMBER = "NxEWSServerBuildNumber";

        /** primary key of account */
        public static final String ACCOUNT_ID = "NxEWSAccountId";

        public static final String MAILBOX_ID = "NxEWSMailboxId";
        public static final String LOGIN_ID = "NxEWSLoginId";
        public static final String PASSWORD = "NxEWSPassword";

        /** primary key of host auth */
        public static final String HOST_AUTH_ID = "NxEWSHostAuthId";

        public static final String AUTH_SCHEME = "NxEWSAuthScheme";

        public static final String AUTH_EXTRA1 = "NxEWSAuthExtra1";
        public static final String AUTH_EXTRA2 = "NxEWSAuthExtra2";

        /**
         * These two keys use the "Nx" prefix without "EWS". Always refer to the constants rather
         * than deriving keys from the "NxEWS" prefix.
         */
        public static final String USE_TRUST_ALL = "NxTrustAll";
        public static final String USER_AGENT = "NxUserAgent";

        public static final String PROXY_HOST_URL = "NxEWSProxyHostUrl";
        public static final String PROXY_HOST_PORT = "NxEWSProxyHostPort";

        /**
         * The string is spelled "NxEws", not "NxEWS". Because keys are case-sensitive,
         * "NxEWSForceRefreshToken" would not match it.
         */
        public static final String FORCE_REFRESH_TOKEN = "NxEwsForceRefreshToken";

        /**
         * Name of an alias for retrieving client certificate and private key
         * that are required to identify the connection between a client and a server during
         * client certificate-based authentication with TLS.
         */
        public static final String CLIENT_CERT_ALIAS = "NxEWSClientCertAlias";
    }

    /**
     * Keys for attributes that were already defined in a table
     */
    public static class Attribute {
        /** EWS owner item id. */
        public static final String OWNER_ITEM_ID = "NxEWSOwnerItemId";
    }

    public static class TechSpecification {
        /**
         * Both limits are in minutes: push lasts at most 15 and polling at most 60. Convert them
         * before comparing with millisecond clocks; for example, 15 min = 900000 ms and 60 min =
         * 3600000 ms.
         */
        public static final long PUSH_MAXIMUM_LIFE_TIME_IN_MIN = 15L;
        public static final long POLLING_MAXIMUM_LIFE_TIME_IN_MIN = 60L;
    }

    /**
     * These are exact version-name strings and are matched by full text.
     */
    public static class ServerVersion {

        // Exchange 12
        public static final String EXCHANGE2007_SP1 = "Exchange2007_SP1";

        // Exchange 14
        public static final String EXCHANGE2010 = "Exchange2010";

        public static final String EXCHANGE2010_SP1 = "Exchange2010_SP1";

        public static final String EXCHANGE2010_SP2 = "Exchange2010_SP2";

        // Exchange 15
        public static final String EXCHANGE2013 = "Exchange2013";

        // Exchange 15 (Office365)
        public static final String EXCHANGE2013_SP1 = "Exchange2013_SP1";

        public static final String EXCHANGE2015 = "Exchange2015";

        public static final String EXCHANGE2016 = "Exchange2016";

    }

}
