/*
 * Pairs a person with whether its address is one of the account's.
 */
package com.brivirix.hd3.domain.model.virtual

data class PersonWithStatus(val person: Person, val me: Boolean)
