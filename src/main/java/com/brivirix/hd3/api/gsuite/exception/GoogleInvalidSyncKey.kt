/*
 * Exception wrapping an optional cause, whose text becomes its message.
 */
package com.brivirix.hd3.api.gsuite.exception

class GoogleInvalidSyncKey(e: Throwable? = null) : Exception(e)
