/*
 * Wraps a list of Email values in one serializable object.
 */
package com.brivirix.hd3.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Emails(
    val emails: List<Email>,
)
