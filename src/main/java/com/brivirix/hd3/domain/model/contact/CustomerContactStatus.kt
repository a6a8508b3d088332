/*
 * Result states; isFailed treats every value except Success and SelectionDuplicateUser as a
 * failure.
 */
package com.brivirix.hd3.domain.model.contact

enum class CustomerContactStatus {
    Success,
    SelectionDuplicateUser,

    FailedNetworkConnected,
    FailedDuplicate,
    FailedUnknown,
    ;

    fun isFailed(): Boolean {
        return this != Success && this != SelectionDuplicateUser
    }
}
