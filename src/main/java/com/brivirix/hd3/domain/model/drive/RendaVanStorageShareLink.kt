/*
 * Holds a cloud share link and adds an uploaded file id and optional link share options; the
 * shared fields and state pass up to CloudShareLink.
 */
package com.brivirix.hd3.domain.model.drive

import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.rework.foundation.platform.Parcelable

/**
 * Size defaults to 0 and state to Idle; only url and linkShareOptions are var, so they can change
 * after construction.
 */
data class RendaVanStorageShareLink(
    override var url: String,
    override val name: String?,
    override val size: Long = 0,
    override val storageType: StorageType,
    override val contentUri: String?,
    val uploadedFileId: String,
    var linkShareOptions: AttachmentLinkShareOptions?,
    val state: CloudShareLinkState = CloudShareLinkState.Idle,
) : CloudShareLink(url, name, size, storageType, contentUri, state), Parcelable
