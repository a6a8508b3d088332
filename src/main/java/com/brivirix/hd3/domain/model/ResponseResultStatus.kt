/*
 * Outcome of one response item: success, not found, or any other error.
 */
package com.brivirix.hd3.domain.model

enum class ResponseResultStatus {
    Success,
    ErrorNotFound,
    UnknownError
}
