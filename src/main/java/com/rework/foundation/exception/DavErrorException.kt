/*
 * Maps HTTP status codes to the DAV failures that callers tell apart, and wraps one of them in an
 * exception whose message defaults to the enum name, such as NotFound.
 */
package com.rework.foundation.exception

/** How a CalDAV/CardDAV server refused a request, by HTTP status. */
enum class DavError(val statusCode: Int) {
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    Conflict(409),
    PreconditionFailed(412),
    Unknown(0);

    companion object {
        /**
         * A status with no entry, such as 500, gives Unknown, and so does 0.
         */
        fun of(statusCode: Int): DavError = entries.firstOrNull { it.statusCode == statusCode } ?: Unknown
    }
}

/** A CalDAV/CardDAV request failed with [error]. */
class DavErrorException(val error: DavError, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: error.name, cause)
