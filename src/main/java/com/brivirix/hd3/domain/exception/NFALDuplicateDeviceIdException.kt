/*
 * Checked exception whose only payload is the message passed to Exception.
 */
package com.brivirix.hd3.domain.exception

class NFALDuplicateDeviceIdException(
    message: String
) : Exception(message)
