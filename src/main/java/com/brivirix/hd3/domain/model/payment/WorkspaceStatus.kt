/*
 * Converts a payment status string into a WorkspaceStatus, comparing case-insensitively and never
 * throwing.
 */
package com.brivirix.hd3.domain.model.payment

enum class WorkspaceStatus {
    Active, Cancel, Expired, Trial, Pending, Deleted;

    companion object {
        fun of(value: String): WorkspaceStatus {
            return when {
                // An empty string is checked first and yields Expired.
                value.isEmpty() -> {
                    Expired
                }
                value.equals("active", true) -> {
                    Active
                }
                // The matched word is "trialing", not "trial", so "TRIALING" gives Trial while
                // "trial" falls through to Expired.
                value.equals("trialing", true) -> {
                    Trial
                }
                value.equals("cancel", true) -> {
                    Cancel
                }
                value.equals("pending", true) -> {
                    Pending
                }
                value.equals("deleted", true) -> {
                    Deleted
                }
                else -> {
                    Expired
                }
            }
        }
    }
}
