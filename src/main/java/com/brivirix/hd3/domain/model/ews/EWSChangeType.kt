/*
 * Each folder entry from the hierarchy sync carries exactly one of these.
 */
package com.brivirix.hd3.domain.model.ews

/**
 * The change an Exchange folder hierarchy sync reports for a folder.
 */
enum class EWSChangeType {
    Create,
    Update,
    Delete,
}
