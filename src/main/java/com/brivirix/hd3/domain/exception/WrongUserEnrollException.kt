/*
 * Checked exception with no message, carrying only the enrollUser string.
 */
package com.brivirix.hd3.domain.exception

class WrongUserEnrollException(val enrollUser: String) : Exception()
