/*
 * Bundles a signature's key and HTML with its item data.
 */
package com.brivirix.hd3.domain.model.virtual

data class SignatureData(val key: Long, val html: String, val data: SignatureItem)
