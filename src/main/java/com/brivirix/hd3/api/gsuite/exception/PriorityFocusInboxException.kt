/*
 * Unchecked exception with no message or cause, so its type alone signals.
 */
package com.brivirix.hd3.api.gsuite.exception

class PriorityFocusInboxException : RuntimeException()
