/*
 * Models a link's upload lifecycle; Uploading carries a progress value and Error an optional
 * exception.
 */
package com.brivirix.hd3.domain.model.drive

sealed class CloudShareLinkState {
    object Idle: CloudShareLinkState()
    data class Uploading(val progress: Int): CloudShareLinkState()
    data class Error(val exception: Exception?): CloudShareLinkState()
    object Uploaded: CloudShareLinkState()
}
