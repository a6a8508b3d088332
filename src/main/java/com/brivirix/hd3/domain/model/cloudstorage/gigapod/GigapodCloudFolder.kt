/*
 * Describes one folder entry read from JSON, with Moshi binding each property to its @Json key,
 * and presents it as a CloudFile whose folder node and id both come from node.
 */
package com.brivirix.hd3.domain.model.cloudstorage.gigapod

import com.brivirix.hd3.domain.model.cloudstorage.CloudFile
import com.rework.foundation.platform.Parcelable
import com.squareup.moshi.Json

data class GigapodCloudFolder(
    @Json(name = "reginfo")
    val reginfo: String,
    @Json(name = "node")
    val node: String,
    @Json(name = "nodeh")
    val nodeh: String,
    @Json(name = "name")
    val name: String,
    @Json(name = "datetime")
    val datetime: String,
    @Json(name = "type")
    val type: String,
    @Json(name = "rel")
    val rel: String,
    @Json(name = "linkcount")
    val linkcount: Int,
    @Json(name = "link")
    val link: Boolean
) : Parcelable, CloudFile {
    override val folderNode: String?
        get() = node

    /**
     * Since fileId and folderNode both return node, a folder's id and its node are always the same
     * value.
     */
    override val fileId: String
        get() = node

    companion object {
        const val TYPE_MY_FOLDER = "my"
    }
}
