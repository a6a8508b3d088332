/*
 * Contract for an account setup source, which supplies the email address, a password or
 * modern-auth token, and the server and auth types with their display names.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.platform.cypher.SecureString;

public interface IAutodiscoverMethod {

    /**
     * Server types are plain ints from 0 to 10, returned by getServerType and passed to
     * isExchange, so each value must stay unique because isExchange switches on them.
     */
    int SERVER_TYPE_EXCHANGE = 0;
    int SERVER_TYPE_OFFICE365 = 1;
    int SERVER_TYPE_OUTLOOK = 2;
    int SERVER_TYPE_GMAIL = 3;
    int SERVER_TYPE_GSUITE = 4;
    int SERVER_TYPE_IMAP = 5;
    int SERVER_TYPE_ICLOUD = 6;
    int SERVER_TYPE_YAHOO = 7;
    int SERVER_TYPE_EXCHANGE_HMA = 8;
    int SERVER_TYPE_AOL = 9;
    int SERVER_TYPE_RENDAVAN_OAUTH = 10;

    String getEmailAddress();

    SecureString getPassword();
    SecureString getModernAuthToken();

    int getServerType();

    int getAuthType();

    String getServerTypeName();

    String getAuthTypeName();

    boolean isModernAuthentication();

    /**
     * True only for Exchange, Office 365, Outlook and Exchange HMA. Every other type, including
     * RENDAVAN_OAUTH and unknown values, gives false.
     */
    static boolean isExchange(int serverType) {
        switch (serverType) {
            case SERVER_TYPE_EXCHANGE:
            case SERVER_TYPE_OFFICE365:
            case SERVER_TYPE_OUTLOOK:
            case SERVER_TYPE_EXCHANGE_HMA:
                return true;
        }

        return false;
    }
}
