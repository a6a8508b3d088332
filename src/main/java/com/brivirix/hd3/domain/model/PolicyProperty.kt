/*
 * Mutable policy settings whose defaults include 10 allowed failures, length 4 and lock time 300.
 */
package com.brivirix.hd3.domain.model

data class PolicyProperty(
    var use: Boolean = false,
    var type: Int = 0,
    var isSimple: Boolean = true,
    var fail: Int = DEFAULT_PASSWORD_MAX_FAILS,
    var complex: Int = 0,
    var len: Int = 4,
    var locktime: Int = 300,
    var expiretime: Int = 0,
    var history: Int = 0,
    var localwipe: Boolean = true,
    var encryptDevice: Boolean = false,
    var encryptStorage: Boolean = false,
    var useSimpleMode: Boolean = false
) {
    companion object {
        /**
         * Default for fail; it is private, so code outside the class cannot read it.
         */
        private const val DEFAULT_PASSWORD_MAX_FAILS = 10
    }
}
