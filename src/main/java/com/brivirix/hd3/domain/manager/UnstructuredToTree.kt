/*
 * Turns a flat list of slash-separated folder names into parent links: each item's parent is the
 * other item whose name equals its longest leading path, and its shown name drops that parent's
 * prefix.
 */
package com.brivirix.hd3.domain.manager

class UnstructuredToTree(private val items: List<UnstructuredItem>) {

    fun toTree(): Map<String, StructuredItem> {
        val results = LinkedHashMap<String, StructuredItem>()
        items.forEach { item ->
            val parts = item.displayName.split("/")
            // (segment name, full path up to and including that segment)
            val partWithParent = mutableListOf<Pair<String, String>>()
            for (i in parts.indices) {
                val part = parts.subList(0, i + 1).joinToString(separator = "/")
                partWithParent.add(Pair(parts[i], part))
            }

            // For "Inbox/Work/Old" with items "Inbox" and "Inbox/Work", this yields matches Inbox,
            // Inbox/Work, null; the item itself is skipped by serverId.
            val structuredList = partWithParent.map { part ->
                Pair(part.first, items.firstOrNull { it.serverId != item.serverId && it.displayName == part.second })
            }
            // Takes the deepest match, here "Inbox/Work", so the shown name becomes "Old"; gaps
            // are skipped, so "Inbox/X/Old" with only "Inbox" shows "X/Old".
            val parentItem = structuredList.indexOfLast { it.second != null }.takeIf { it >= 0 }
                ?.let { structuredList[it].second }

            val displayName = if (structuredList.isEmpty() || parentItem == null) item.displayName
            else item.displayName.removePrefix("${parentItem.displayName}/")

            // Keyed by serverId in input order; a repeated serverId overwrites the earlier entry.
            results[item.serverId] = StructuredItem(item.displayName, displayName, item.serverId, parentItem?.serverId)
        }
        return results
    }
}
