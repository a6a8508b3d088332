/*
 * Defines String keys, grouped by the value prefixes nx_, oof_, validate_ and account_, under
 * which values are stored in and looked up from a bundle. A lookup finds a value only when the
 * writer and the reader use the same string, so both sides should use these constants. Every value
 * in the class differs from the others, so no two keys overwrite each other.
 */
package com.brivirix.hd3.domain.status;

/**
 * Bundle key defined for Exchange
 */
public class BundleExtra {
    /** exchange error code. */
    public static final String NX_BUNDLE_ERROR_CODE = "nx_error_code";
    public static final String NX_BUNDLE_ERROR_PHRASE = "nx_error_phrase";

    /**
     * The extension key's value starts with the full oof_data value, so matching keys by prefix
     * instead of by equality would select both.
     */
    public static final String OOF_BUNDLE_DATA = "oof_data";
    public static final String OOF_BUNDLE_EXTENSION = "oof_data_extension";

    public static final String VALIDATE_BUNDLE_RESULT_CODE = "validate_result_code";
    public static final String VALIDATE_BUNDLE_POLICY_SET = "validate_policy_set";
    public static final String VALIDATE_BUNDLE_ERROR_MESSAGE = "validate_error_message";
    public static final String VALIDATE_BUNDLE_UNSUPPORTED_POLICIES =
        "validate_unsupported_policies";
    public static final String VALIDATE_BUNDLE_PROTOCOL_VERSION =
        "validate_protocol_version";
    public static final String VALIDATE_BUNDLE_REDIRECT_ADDRESS =
        "validate_redirect_address";
    /**
     * The value shortens commands to cmds, so a key spelled from the constant's name would not
     * match it.
     */
    public static final String VALIDATE_BUNDLE_NOT_SUPPORTED_COMMANDS =
        "validate_not_supported_cmds";

    public static final String VALIDATE_BUNDLE_PLAIN_TEXT_QUERY = "validate_plain_text_query";
    public static final String VALIDATE_BUNDLE_UPDATE_PLAIN_TEXT_QUERY =
        "validate_update_plain_text_query";

    public static final String VALIDATE_BUNDLE_USER_AGENT = "validate_user_agent";
    public static final String VALIDATE_BUNDLE_IP = "validate_ip";

    public static final String VALIDATE_BUNDLE_HEX_FORMAT_DEVICE_ID =
            "validate_hex_format_device_id";
    public static final String VALIDATE_BUNDLE_COMPLIANCE_SET = "validate_compliance_set";
    public static final String VALIDATE_BUNDLE_COMPLIANCE_KEY = "validate_compliance_key";

    public static final String VALIDATE_BUNDLE_DEVICE_ID = "validate_device_id";
    public static final String VALIDATE_BUNDLE_CAS_ERROR_CODE = "validate_cas_error_code";

    public static final String VALIDATE_BUNDLE_DISPLAY_NAME = "validate_display_name";
    public static final String VALIDATE_BUNDLE_PHOTO_KEY = "validate_photo_key";
    public static final String VALIDATE_BUNDLE_PERSONA_ID = "validate_persona_id";

    public static final String VALIDATE_BUNDLE_NFAL_TOKEN = "validate_nfal_token";

    public static final String VALIDATE_BUNDLE_NFAL_VALUE = "validate_nfal_value";

    public static final String VALIDATE_BUNDLE_EWS_URL = "validate_ews_url";

    public static final String VALIDATE_BUNDLE_DAV_RESULT = "validate_dav_result";

    public static final String VALIDATE_BUNDLE_OUTGOING_RESULT_CODE = "validate_outgoing_result_code";

    /**
     * Unlike its validate_ neighbours, this value keeps the word bundle in it.
     */
    public static final String VALIDATE_BUNDLE_EXCHANGE_BUILD_NUMBER = "validate_bundle_exchange_build_number";

    /**
     * The account values drop the word data from the constant names and spell out email_address.
     */
    public static final String ACCOUNT_BUNDLE_DATA_PRIMARY_EMAIL = "account_primary_email_address";
    public static final String ACCOUNT_BUNDLE_DATA_ADDITIONAL_EMAIL = "account_additional_email_address";
    public static final String ACCOUNT_BUNDLE_DATA_CONNECTED_ACCOUNT = "account_connected_account";

    public static final String ACCOUNT_BUNDLE_SIGNATURE_KEY = "account_signature_key";

    /**
     * These values add bundle_ after nx_, which keeps them apart from the nx_error_ keys at the
     * top.
     */
    public static final String NX_BUNDLE_FOLDER_COUNT = "nx_bundle_folder_count";
    public static final String NX_BUNDLE_SHARED_FOLDERS = "nx_bundle_shared_folders";
}
