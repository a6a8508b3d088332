/*
 * Serializable value pairing an email address with a boolean status flag.
 */
package com.brivirix.hd3.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class IngestRetryStatus constructor(val email: String, val status: Boolean)
