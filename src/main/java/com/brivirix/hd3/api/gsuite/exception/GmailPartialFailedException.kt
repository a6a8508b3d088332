package com.brivirix.hd3.api.gsuite.exception

/**
 * A partial (history based) sync cannot go on; the caller falls back to a full sync.
 */
class GmailPartialFailedException(e: Throwable? = null) : Exception(e)
