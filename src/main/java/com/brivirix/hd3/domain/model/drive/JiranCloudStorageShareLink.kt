/*
 * Describes a cloud share link keyed by a file sequence string and an optional folder node, whose
 * link id and share options can change after creation.
 */
package com.brivirix.hd3.domain.model.drive

import com.brivirix.hd3.domain.model.cloudstorage.AttachmentLinkShareOptions
import com.rework.foundation.platform.Parcelable

/**
 * Also Parcelable; size defaults to zero, state to Idle, and the shared fields go to
 * CloudShareLink.
 */
data class JiranCloudStorageShareLink(
    override var url: String,
    override val name: String?,
    override val size: Long = 0,
    override val storageType: StorageType,
    override val contentUri: String?,
    val fileSeq: String,
    val foldNode: String? = null,
    var linkId: String? = null,
    var linkShareOptions: AttachmentLinkShareOptions?,
    val state: CloudShareLinkState = CloudShareLinkState.Idle,
): Parcelable, CloudShareLink(url, name, size, storageType, contentUri, state)
