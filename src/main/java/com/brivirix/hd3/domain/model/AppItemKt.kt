/*
 * Converts item lists to stored ids and rewrites stored id lists. migrationUniqueId swaps the
 * AllInOneContacts id for the Contacts id in place, then migrationDirectCloudId replaces the
 * nameless DirectCloud id with the named one. A null result means the input was empty or nothing
 * changed.
 */
package com.brivirix.hd3.domain.model

fun List<AppItem>.toUniqueId(): List<Long> {
    return this.map { it.uniqueId }
}

fun List<AppItem>.findByLegacyId(id: Long): AppItem? {
    return this.firstOrNull { it.legacyUniqueId == id }
}

private fun List<Long>?.migrationDirectCloudId(): List<Long>? {
    if (this.isNullOrEmpty()) return null

    val directCloudId = AppItem(AppType.DirectCloud).uniqueId
    val directCloudIdx = this.indexOf(directCloudId)
    if (directCloudIdx >= 0) {
        val items = this.toMutableList()
        val newDirectCloudId = AppItem(AppType.DirectCloud, AppType.DirectCloud.appName).uniqueId
        // Replacing at the same index keeps the position, e.g. [a, dc, b] becomes [a, newDc, b].
        items.removeAt(directCloudIdx)
        items.add(directCloudIdx, newDirectCloudId)
        return items
    }

    return null
}

fun List<Long>?.migrationUniqueId(): List<Long>? {
    if (this.isNullOrEmpty()) return null

    val allInOneId = AppItem(AppType.AllInOneContacts).uniqueId
    val contactId = AppItem(AppType.Contacts).uniqueId

    val checkIndex = this.indexOf(contactId)
    // Swapping here would put a second Contacts id in the list, so only DirectCloud is migrated.
    if (checkIndex >= 0) {
        return this.migrationDirectCloudId()
    }

    val findIndex = this.indexOf(allInOneId)
    if (findIndex == -1) return this.migrationDirectCloudId()

    val items = this.toMutableList()
    items.removeAt(findIndex)
    items.add(findIndex, contactId)

    // Falls back to the swapped list when there is no DirectCloud id to replace.
    return items.migrationDirectCloudId() ?: items
}
