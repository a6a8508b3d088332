/*
 * Checked exception whose only state is the message given to Exception.
 */
package com.brivirix.hd3.domain.exception

class NFALWorkspaceCloseException(
        message: String
) : Exception(message)
