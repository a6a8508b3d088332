package com.brivirix.hd3.domain.model.rubus;

/**
 * Rubus shared intent actions, extras and values.
 */
public class Rubus {
    private static final String TAG = "Rubus";

    /**
     * Bit flags sent under EXTRA_CAPABILITIES. Each new capability needs its own distinct bit.
     */
    public interface Capabilities {
        /**
         * NRL capability bit
         */
        static final int NRL = 1;
    }

    private static final String BASE_KEY = "com.rubus";
    /**
     * Every extra and action name below is built from these prefixes. Changing a prefix renames
     * every key, and a receiving Intent matches action strings exactly.
     */
    private static final String EXTRAS_PREFIX = "com.rubus.extras.";
    private static final String ACTION_PREFIX = "com.rubus.actions.";

    /**
     * Name of the package that created the email
     */
    public static final String EXTRA_PACKAGE_NAME = EXTRAS_PREFIX + "PACKAGE_NAME";

    /**
     * Email address of user that performed the send or file operation
     */
    public static final String EXTRA_ACCOUNT_EMAIL = EXTRAS_PREFIX + "ACCOUNT_EMAIL";

    /**
     * An Email Message ID to delete
     */
    public static final String EXTRA_REQUEST_TO_DELETE_EMAIL = EXTRAS_PREFIX + "EXTRA_REQUEST_TO_DELETE_EMAIL";

    /**
     * The message ID for the sent email
     */
    public static final String EXTRA_EXCHANGE_MESSAGE_ID = EXTRAS_PREFIX + "EXCHANGE_MESSAGE_ID";

    /**
     * The message IDs for multiple emails
     */
    public static final String EXTRA_EXCHANGE_MESSAGE_IDS = EXTRAS_PREFIX + "EXCHANGE_MESSAGE_IDS";

    /**
     * A unique ID for the file/email
     */
    public static final String EXTRA_UID = EXTRAS_PREFIX + "UID";

    /**
     * Title of the file or email
     */
    public static final String EXTRA_TITLE = EXTRAS_PREFIX + "TITLE";

    /**
     * Time of the file or email
     */
    public static final String EXTRA_TIMESTAMP = EXTRAS_PREFIX + "TIMESTAMP";

    /**
     * Timestamps for each file/email
     */
    public static final String EXTRA_TIMESTAMPS = EXTRAS_PREFIX + "TIMESTAMPS";

    /**
     * The uri for the EML
     */
    public static final String EXTRA_EML_URI = EXTRAS_PREFIX + "EML_URI";

    /**
     * Number of files
     */
    public static final String EXTRA_COUNT = EXTRAS_PREFIX + "COUNT";

    /**
     * UIDs of the files/emails
     */
    public static final String EXTRA_UIDS = EXTRAS_PREFIX + "UIDS";

    /**
     * Titles of the files/emails
     */
    public static final String EXTRA_TITLES = EXTRAS_PREFIX + "TITLES";

    /**
     * Configuration values
     */
    public static final String EXTRA_CONFIG = EXTRAS_PREFIX + "CONFIG";

    /**
     * NRL value
     */
    public static final String EXTRA_NRL = EXTRAS_PREFIX + "NRL";

    /**
     * Capability bits of the email client, see {@link Capabilities}
     */
    public static final String EXTRA_CAPABILITIES = EXTRAS_PREFIX + "CAPABILITIES";

    /**
     * The Message Class associated with the files/emails
     */
    public static final String EXTRA_MESSAGE_CLASS = EXTRAS_PREFIX + "MESSAGE_CLASS";

    // Keys of the configuration bundle
    public static final String BUNDLE_CONFIG_SEND_AND_FILE = "enableSendAndFile";
    /**
     * These keys carry no EXTRAS_PREFIX. They are meant for the configuration bundle, not for
     * top-level extras.
     */
    public static final String BUNDLE_CONFIG_INBOUND_EMAIL_FILING = "enableInboundEmailFiling";

    public static final String BUNDLE_CONFIG_ALLOW_SEND_ONLY = "allowSendOnly";

    /**
     * Type of email (inbound or outbound)
     * <p>
     * Inbound = 1; Outbound = 0
     */
    public static final String EXTRA_TYPE = EXTRAS_PREFIX + "TYPE";
    /**
     * Values carried under EXTRA_TYPE. They must keep the mapping documented above: Inbound = 1,
     * Outbound = 0.
     */
    public static final int EXTRA_TYPE_OUTBOUND = 0;
    public static final int EXTRA_TYPE_INBOUND = 1;

    /**
     * These reuse the numbers 0 and 1 from the type values. Only the key they are sent with tells
     * them apart.
     */
    public static final int EXTRA_SEND_ONLY = 0;
    public static final int EXTRA_SEND_AND_FILE = 1;

    /**
     * Luggage Tag
     */
    public static final String EXTRA_LUGGAGE_TAG = EXTRAS_PREFIX + "LUGGAGE_TAG";

    /**
     * Status result
     * <ul>
     * <li>EXTRA_STATUS_SUCCESS = 1
     * <li>EXTRA_STATUS_FAILED = 0
     * <li>EXTRA_STATUS_PENDING = -1
     * <li>EXTRA_STATUS_IN_PROGRESS = -2
     * </ul>
     */
    public static final String EXTRA_STATUS = EXTRAS_PREFIX + "STATUS";

    /**
     * Values for EXTRA_STATUS. Positive means success, zero means failure, and negative values
     * mean the work is not finished. Keep these in step with the list above.
     */
    public static final int EXTRA_STATUS_SUCCESS = 1;
    public static final int EXTRA_STATUS_FAILED = 0;
    public static final int EXTRA_STATUS_PENDING = -1;
    public static final int EXTRA_STATUS_IN_PROGRESS = -2;

    /**
     * Action for Rubus to perform file inbound operations
     */
    public static final String ACTION_RUBUS_FILE_INBOUND = ACTION_PREFIX + "RUBUS_FILE_INBOUND";

    /**
     * Action for Rubus to perform multiple file inbound operations
     */
    public static final String ACTION_RUBUS_FILE_INBOUND_MULTIPLE = ACTION_PREFIX + "RUBUS_FILE_INBOUND_MULTIPLE";
    /**
     * Action strings are matched verbatim, so renaming one breaks any receiver that uses the old
     * name.
     */
    public static final String ACTION_RUBUS_CARD = ACTION_PREFIX + "RUBUS_CARD";
    public static final String ACTION_SEND_MAIL = ACTION_PREFIX + "SEND_MAIL";
    public static final String ACTION_CREATE_EML = ACTION_PREFIX + "CREATE_EML";
    public static final String ACTION_CREATE_EML_MULTIPLE = ACTION_PREFIX + "CREATE_EML_MULTIPLE";

    /**
     * Action that triggers a sync
     */
    public static final String ACTION_RUBUS_SYNC = ACTION_PREFIX + "RUBUS_SYNC";

    /**
     * Action to update status
     */
    public static final String ACTION_UPDATE_STATUS = ACTION_PREFIX + "UPDATE_STATUS";
    /**
     * Action to request the configuration
     */
    public static final String ACTION_REQUEST_CONFIG = ACTION_PREFIX + "REQUEST_CONFIG";
    /**
     * Action to respond with the configuration
     */
    public static final String ACTION_RESPONSE_CONFIG = ACTION_PREFIX + "RESPONSE_CONFIG";

    /**
     * Action to request Rubus status
     */
    public static final String ACTION_REQUEST_RUBUS_STATUS = ACTION_PREFIX + "REQUEST_RUBUS_STATUS";
}
