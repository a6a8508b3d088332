/*
 * Holds a list of CloudShareLink values, which may be empty.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.brivirix.hd3.domain.model.drive.CloudShareLink

data class GigapodFileLinkResponse(
    val linkList: List<CloudShareLink>
)
