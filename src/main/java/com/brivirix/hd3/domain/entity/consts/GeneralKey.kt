package com.brivirix.hd3.domain.entity.consts

/**
 * Generic keys for the HashMap for general key-value pairs.
 */
enum class GeneralKey {
    /**
     * Any key may be missing from the map. For USE_PING and USE_FOLDER_OPS, absence means the
     * feature is not known to be supported.
     */
    STATUS_CODE,

    PROTOCOL_VERSION,

    SERVER_AS_VERSION,
    USE_PROVISION,

    /**
     * This key is only present while parsing the Settings.IAN command. It indicates if the user is
     * subscribed to IPM.Note messages.
     */
    USE_SETTING,

    /** Present (and true) only when we know that the server supports Ping */
    USE_PING,

    /** Present (and true) only when the server supports Folder Ops */
    USE_FOLDER_OPS,

    SERVER_POLICY,
    EXTRA_DATA,

    TEMP_POLICY_KEY,

    /** I/O 에러가 발생하는 경우 enum, flag 에 의한 에러처리를 통한 예외처리 */
    INTERNAL_ERROR_CODE,
    USER_AGENT,
    COMPLIANCE_BUNDLE_KEY,
    REDIRECTED_ADDRESS,
    PROTOCOL_VERSION_SERVER_SUPPORTED;
}
