/*
 * Mutable holder of optional response values; every field starts null, so a null means the value
 * was never set rather than a default.
 */
package com.brivirix.hd3.domain.model

class OptionResult {
    var statusCode: Int? = null
    var redirectAddress: String? = null
    var extraData: String? = null
    var protocolVersion: String? = null
    var serverAsVersion: String? = null
    var protocolVersionServerSupported: String? = null
    var useProvision: String? = null
    var useSetting: String? = null
    var usePing: String? = null
    var useFolderOps: String? = null
    var useFind: String? = null
    var redirectDisabled: Boolean? = null
    var complianceResult: ComplianceResult? = null
}
