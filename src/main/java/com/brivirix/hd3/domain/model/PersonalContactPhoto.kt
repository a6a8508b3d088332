/*
 * Pairs a photo id with its size, with value-based equality.
 */
package com.brivirix.hd3.domain.model

data class PersonalContactPhoto(val id: Long, val photoSize: Long)
