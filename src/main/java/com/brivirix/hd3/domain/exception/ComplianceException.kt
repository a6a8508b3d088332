/*
 * Carries a compliance failure kind and the affected email; the enum name becomes the exception
 * message.
 */
package com.brivirix.hd3.domain.exception

class ComplianceException @JvmOverloads constructor(val code: ErrorCode, val email: String, val errorMessage: String? = null) : Exception(code.name) {
    enum class ErrorCode {
        FailedUrl,
        FailedDownload,
        FailedAndroidOSVersion,
        FailedAndroidSecurityPatchVersion
    }
}
