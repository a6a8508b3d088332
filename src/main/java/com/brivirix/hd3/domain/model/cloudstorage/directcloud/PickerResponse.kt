/*
 * Holds a picker result status, Load by default, and an optional message that toString prints.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

/**
 * FilePicker 작업 후 전달되는 response
 */

data class PickerResponse(val status: FilePickerResponseStatus = FilePickerResponseStatus.Load,
                          val msg: String? = "") {
    override fun toString(): String = "PickerResponse(status=$status, msg=$msg)"
}
