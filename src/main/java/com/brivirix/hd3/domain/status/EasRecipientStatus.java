package com.brivirix.hd3.domain.status;

/**
 * Flags telling where a recipient was saved.
 */
public class EasRecipientStatus {

    /**
     * Recipient saved on the server.
     */
    public static final int FLAG_SERVER_SAVE = 0x0;

    /**
     * Recipient saved locally.
     */
    public static final int FLAG_LOCAL_SAVE = 0x1;

    /**
     * Recipient saved from LDAP.
     */
    public static final int FLAG_LDAP_SAVE = 0x2;

    /**
     * Recipient is a Distribution List.
     */
    public static final int FLAG_DISTRIBUTION_LIST = 0x4;
}
