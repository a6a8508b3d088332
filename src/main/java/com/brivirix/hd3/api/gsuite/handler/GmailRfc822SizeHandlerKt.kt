/*
 * Declares a log tag string that is visible only inside this file.
 */
package com.brivirix.hd3.api.gsuite.handler

private const val TAG = "GmailRfc822SizeHandler"
