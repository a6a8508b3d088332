/*
 * Parameters for a link call on node and fid; the companion holds folder and file target type
 * codes, password and both expdate fields default empty, and count defaults to null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

data class FileLinkParameters(val type: String,
                              val node: String?,
                              val fid: String,
                              val password: String = "",
                              val expdate: String = "",
                              val expdate_unlimited: String = "",
                              val count: String? = null,
                              val linkId: String?) {
    companion object {
        const val TARGET_TYPE_FOLDER = "d"
        const val TARGET_TYPE_FILE = "f"
    }
}
