/*
 * Pairs an instance id with an optional exception id.
 */
package com.brivirix.hd3.domain.model

data class InstanceId @JvmOverloads constructor(
    val instanceId: String?,
    val exceptionId: String? = null
)
