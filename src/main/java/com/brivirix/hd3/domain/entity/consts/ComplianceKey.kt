package com.brivirix.hd3.domain.entity.consts

/**
 * Renaming or reordering entries changes name() and ordinal, so any value keyed by them would no
 * longer match.
 */
enum class ComplianceKey {
    /**
     * Current compliance set.
     */
    COMPLIANCE_SET,

    /**
     * Previous compliance set before code upgrade.
     * The Compliance value is renamed.
     */
    COMPLIANCE_CHANGE_SET,

    /**
     * Guest compliance change set.
     */
    GUEST_COMPLIANCE_CHANGE_SET,

    ACCOUNT_ID,

    FORCE,

    /**
     * Device specific UUID.
     */
    DEVICE_ID,

    /**
     * Additional information through query parameter.
     */
    TEXT_PLAIN_QUERY_PARAM,
}
