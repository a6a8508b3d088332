/*
 * Checked exception with nullable name and old email, required new email.
 */
package com.brivirix.hd3.domain.exception

class KolonRemoveAccountException(
    val name: String?,
    val oldEmail: String?,
    val newEmail: String) : Exception() {
}
