/*
 * Models each possible outcome as a closed set: a Success object, three failure objects without
 * data, and three failure cases carrying an exception, an integer result or a name.
 */
package com.brivirix.hd3.domain.model

import com.brivirix.hd3.domain.exception.MessagingException

sealed class AutoConfigStatus {
    object Success : AutoConfigStatus()
    object FailedValidateUnknown : AutoConfigStatus()
    object FailedSaveAccount : AutoConfigStatus()
    object FailedNoAccount : AutoConfigStatus()
    data class FailedValidate(val message: MessagingException): AutoConfigStatus()
    data class FailedFolderSync(val result: Int): AutoConfigStatus()
    data class FailedPasscode(val name: String): AutoConfigStatus()
}
