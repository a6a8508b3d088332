/*
 * Exposes a single mutable flag, shouldClearWebView, that callers can both read and set.
 */
package com.brivirix.hd3.domain.manager

interface PolicyManager {
    var shouldClearWebView: Boolean
}
