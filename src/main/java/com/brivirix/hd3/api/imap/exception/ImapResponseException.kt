package com.brivirix.hd3.api.imap.exception

/** An IMAP sync step that failed, with the failure that caused it. */
class ImapResponseException(val e: Throwable?, message: String?) : Exception(message, e)
