/*
 * Defines the shared constant used where a phone number is unknown.
 */
@file:JvmName("SMSPhoneNumberKt")

package com.brivirix.hd3.domain.model

const val UNKNOWN_PHONE_NUMBER = "00000000"
