/*
 * Checked exception holding nothing beyond the message given to Exception.
 */
package com.brivirix.hd3.domain.exception

class NFALWorkspaceExpireException(
        message: String
) : Exception(message)
