/*
 * Declares two internal marker symbols exposed as JVM fields.
 */
package com.brivirix.hd3.domain.flow

import kotlin.jvm.JvmField

@JvmField internal val DONE_VALUE = Symbol("DONE_VALUE")

@JvmField internal val INTERNAL_NULL_VALUE = Symbol("INTERNAL_NULL_VALUE")
