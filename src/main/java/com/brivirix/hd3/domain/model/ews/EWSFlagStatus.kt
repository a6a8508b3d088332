/*
 * Complete means a finished follow-up flag; None means no flag at all.
 */
package com.brivirix.hd3.domain.model.ews

/**
 * The follow-up flag state of an Exchange item.
 */
enum class EWSFlagStatus {
    None,
    Flagged,
    Complete,
}
