/*
 * Describes a shared link to a cloud-stored file that also keeps the local IFile behind it.
 */
package com.brivirix.hd3.domain.model.drive

import com.brivirix.hd3.domain.platform.cypher.file.IFile

/**
 * Each shared field, state included, is forwarded to CloudShareLink; size defaults to zero and
 * state to Idle.
 */
data class CloudStorageShareLink(
    override var url: String,
    override val name: String?,
    override val size: Long = 0,
    override val storageType: StorageType,
    override val contentUri: String?,
    val file: IFile,
    val state: CloudShareLinkState = CloudShareLinkState.Idle,
) : CloudShareLink(url, name, size, storageType, contentUri, state) {
}
