/*
 * Sync error kinds; the only one defined is Forbidden.
 */
package com.brivirix.hd3.domain.model.eventbus

enum class SyncErrorType {
    Forbidden
}
