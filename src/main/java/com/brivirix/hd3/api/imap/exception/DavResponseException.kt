package com.brivirix.hd3.api.imap.exception

/** A CalDAV/CardDAV sync step that failed, with the failure that caused it (if any). */
class DavResponseException(val e: Throwable?, message: String?) : Exception(message, e)
