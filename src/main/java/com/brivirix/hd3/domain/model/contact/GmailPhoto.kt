/*
 * Holds a contact photo's id, raw bytes and URL, with equality and hashing overridden so that the
 * byte array is compared by its content.
 */
package com.brivirix.hd3.domain.model.contact

data class GmailPhoto(
    val id: Long,
    val photoData: ByteArray,
    val pictureUrl: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GmailPhoto

        if (id != other.id) return false
        // Array equality would compare references, so two copies of the same bytes would count as
        // different without contentEquals.
        if (!photoData.contentEquals(other.photoData)) return false
        if (pictureUrl != other.pictureUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + photoData.contentHashCode()
        result = 31 * result + pictureUrl.hashCode()
        return result
    }
}
