/*
 * Holds settings response codes 1 to 7 under SettingsStatus.Response, where only 1 means success
 * and 2 through 7 are failures.
 */
package com.brivirix.hd3.domain.status

class SettingsStatus {

    object Response {
        const val SUCCESS = 1
        const val PROTOCOL_ERROR = 2
        const val ACCESS_DENIED = 3
        const val SERVER_UNAVAILABLE = 4
        const val INVALID_ARGUMENT = 5
        const val CONFLICTING_ARGUMENT = 6
        const val DENIED_BY_POLICY = 7
    }
}
