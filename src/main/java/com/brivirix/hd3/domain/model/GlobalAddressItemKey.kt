/*
 * Pairs a search name with an account id, compared by both values.
 */
package com.brivirix.hd3.domain.model

data class GlobalAddressItemKey(val searchName: String, val accountId: Long)
