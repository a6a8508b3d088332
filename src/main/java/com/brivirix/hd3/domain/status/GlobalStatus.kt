/*
 * Holds the consecutive integer codes 168 through 172 as compile-time constants nested under
 * GlobalStatus.Response.
 */
package com.brivirix.hd3.domain.status

class GlobalStatus {

    object Response {
        const val IRM_FEATURE_DISABLED = 168
        const val IRM_TRANSIENT_ERROR = 169
        const val IRM_PERMANENT_ERROR = 170
        const val IRM_INVALID_TEMPLATE_ID = 171
        const val IRM_OPERATION_NOT_PERMITTED =
            172
    }

}
