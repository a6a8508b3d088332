/*
 * Describes a shareable cloud link with its metadata and an upload state that is written through
 * setUploadState and observed through the read-only uploadState flow.
 */
package com.brivirix.hd3.domain.model.drive

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class CloudShareLink(
    open var url: String,
    open val name: String?,
    open val size: Long = 0,
    open val storageType: StorageType,
    open val contentUri: String?,
    state: CloudShareLinkState = CloudShareLinkState.Idle,
) {
    private val _uploadState = MutableStateFlow(state)
    val uploadState = _uploadState.asStateFlow()

    /**
     * Emitting a state equal to the current one is conflated by StateFlow, so collectors are not
     * notified again.
     */
    suspend fun setUploadState(value: CloudShareLinkState) {
        _uploadState.emit(value)
    }

    /**
     * True for every state except Uploaded, so Idle and Error links also count as uploading.
     */
    val isUploading: Boolean
        get() = uploadState.value !is CloudShareLinkState.Uploaded

    /**
     * Only Idle RendaVanStorage links upload; Error does not retry.
     */
    val shouldUpload: Boolean
        get() {
            val isRendaVanStorage = storageType == StorageType.RendaVanStorage
            return isRendaVanStorage && uploadState.value is CloudShareLinkState.Idle
        }
}
