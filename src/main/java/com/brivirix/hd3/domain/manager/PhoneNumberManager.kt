/*
 * Declares one function that turns a phone number string into a non-null normalized string.
 */
package com.brivirix.hd3.domain.manager

interface PhoneNumberManager {

    fun normalizeNumber(phoneNumber: String): String
}
