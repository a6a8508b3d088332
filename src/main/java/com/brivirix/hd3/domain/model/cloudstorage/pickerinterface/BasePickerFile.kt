/*
 * Picker entry base: subclasses supply name, time, directory flag and optional CloudFile mapping.
 */
package com.brivirix.hd3.domain.model.cloudstorage.pickerinterface

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile

abstract class BasePickerFile(
    open val name: String,
    open val datetime: String,
    open val isDirectory: Boolean
) {
    abstract fun getCloudFile(): CloudFile?
}
