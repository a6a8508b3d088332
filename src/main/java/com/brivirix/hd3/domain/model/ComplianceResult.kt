/*
 * Mutable result holding a compliance, account and guest change sets, a device id and a flag.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.restriction.ICompliance
import com.brivirix.hd3.domain.restriction.IComplianceChangeSet

/**
 * Every field defaults to null, so an empty instance can be filled in step by step.
 */
data class ComplianceResult(
    var compliance: ICompliance? = null,
    var complianceChangeSet: IComplianceChangeSet? = null,
    var guestComplianceChangeSet: IComplianceChangeSet? = null,
    var deviceId: String? = null,
    var textPlainParams: Boolean? = null
)
