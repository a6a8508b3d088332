/*
 * Wraps the list of CloudShareLink entries returned for a file's share links.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

import com.brivirix.hd3.domain.model.drive.CloudShareLink

data class CloudStorageFileLinksResponse(
        val shareLinkList: List<CloudShareLink>
)
