/*
 * Request data naming a node and optional file_seqs, which default to null.
 */
package com.brivirix.hd3.domain.model.cloudstorage.directcloud

data class ThumbnailRequest(val node: String,
                            val file_seqs: String? = null)
