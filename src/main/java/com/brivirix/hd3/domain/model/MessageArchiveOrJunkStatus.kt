/*
 * ErrorNotSet is the only failure this result can report.
 */
package com.brivirix.hd3.domain.model

/**
 * How an archive (or junk) of messages ended: done, or refused because an account has no folder
 * of that kind set.
 */
enum class MessageArchiveOrJunkStatus {
    Success,
    ErrorNotSet
}
