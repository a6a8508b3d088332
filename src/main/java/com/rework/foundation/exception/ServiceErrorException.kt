/*
 * Pairs a vendor service failure kind with an exception; without a message, the exception's
 * message is the enum name.
 */
package com.rework.foundation.exception

/** The errors a vendor service reports that callers tell apart. */
enum class ServiceError {
    Unknown,
    CustomerContactCanNotFound
}

/** A vendor service refused a request with [error]. */
class ServiceErrorException(val error: ServiceError, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: error.name, cause)
