/*
 * Reports multiple accounts only when the list holds more than one.
 */
@file:JvmName("AccountKt")

package com.brivirix.hd3.domain.model.virtual

fun List<Account>.isMultiAccount(): Boolean {
    return this.size > 1
}
