/*
 * Carries a validation outcome as nullable, mutable properties with no logic, so each field stays
 * null until other code sets it.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.entity.PolicyEntity
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.restriction.ICompliance
import com.rework.foundation.model.calcarddav.DavValidateResult

class ValidateResult {
    var protocolVersion: String? = null
    var deviceId: String? = null
    var unsupportEasCommands: String? = null
    /**
     * A nullable Boolean, so unset (null) stays distinct from false.
     */
    var plainTextQuery: Boolean? = null
    var plainTextQueryString: String? = null
    var hexFormatDeviceId: String? = null
    var userAgent: String? = null
    var ip: String? = null
    var errorCode: Int? = null
    var carErrorCode: String? = null
    var redirectAddress: String? = null
    var policy: PolicyEntity? = null
    var primaryEmail: String? = null
    var resultCode: Int? = null
    var outgoingResultCode: Int? = null
    var tempPolicyKey: String? = null
    var statusCode: Int? = null
    var compliance: ICompliance? = null
    var displayName: String? = null
    var photoKey: String? = null
    var serverType: String? = null
    var personaId: String? = null
    var photoData: String? = null
    var ewsUrl: String? = null

    /**
     * nfalValue and nfalToken are separate fields; nothing here keeps them in step, so either may
     * be set without the other.
     */
    var nfalValue: String? = null

    var nfalToken: NFALToken? = null

    var davResult: DavValidateResult? = null

    var errorMessage: String? = null
}
