/*
 * Response data pairing a node with a download_url that may be null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class ThumbnailResponse(val download_url: String?,
                             val node: String)
