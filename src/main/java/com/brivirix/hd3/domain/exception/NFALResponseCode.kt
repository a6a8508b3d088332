/*
 * Maps numeric server response codes to named values, falling back to Undefined for unknown
 * numbers.
 */
package com.brivirix.hd3.domain.exception

enum class NFALResponseCode(val code: Int) {
    InvalidOTPCode(401),
    WorkspaceNotFound(404),
    InternalServerError(600),
    InvalidRequest(601),
    ExternalError(602),
    NotFoundResource(604),
    ReWorkPolicyError(605),
    AlreadyRegisterAccount(606),
    WorkspaceClose(700),
    ChatRoomNotFound(2404),
    ChatRoomDuplicatedPrimaryId(24091),
    ChatRoomDuplicatedDisplayName(24092),
    Undefined(10000), ;

    companion object {
        /**
         * Linear search over values(); of(403) finds nothing and returns Undefined, whose own code
         * is 10000.
         */
        fun of (code: Int) : NFALResponseCode {
            return values().find { item ->
                item.code == code
            } ?: Undefined
        }
    }
}
