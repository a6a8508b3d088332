/*
 * Syncs one CalDAV or CardDAV collection with its server. syncItems compares the server's sync
 * token and ctag with folder.syncState and returns the changed or listed items with their ETags,
 * plus the new state. fetchItems takes such items and downloads their bodies in one multiget
 * REPORT. upsync sends one local change as a PUT or DELETE guarded by ETag headers. The collection
 * URL and the calendar flag come from the folder and stay fixed for the syncer's life, and
 * CalDavSyncerImpl also moves events between calendars.
 */
package com.brivirix.hd3.data.manager.dav

import com.rework.foundation.exception.DavErrorException
import com.rework.foundation.extension.DavSyncAlgorithm
import com.rework.foundation.extension.syncAlgorithm
import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavFolderCapability
import com.rework.foundation.model.calcarddav.DavFolderSyncState
import com.rework.foundation.model.calcarddav.DavItem
import com.rework.foundation.model.calcarddav.DavLocalItem
import com.rework.foundation.model.calcarddav.DavMoveItem
import com.rework.foundation.model.calcarddav.DavSyncResult
import com.rework.foundation.model.calcarddav.DavSyncStatus
import com.rework.foundation.model.calcarddav.DavUpsyncResult
import com.rework.foundation.service.calcarddav.manager.BaseDavSyncer
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer
import com.rework.foundation.service.calcarddav.manager.CardDavSyncer
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** UTC date-time in the form of a CalDAV time-range. */
internal fun calDavTime(millis: Long): String =
    SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

/** A CalDAV calendar-query for the [props] of the events that [filter] (inside the VEVENT comp-filter) selects. */
internal fun calendarQuery(props: String, filter: String) = davXml(
    "c:calendar-query",
    "<d:prop>$props</d:prop><c:filter><c:comp-filter name=\"VCALENDAR\"><c:comp-filter name=\"VEVENT\">$filter</c:comp-filter></c:comp-filter></c:filter>"
)

/**
 * Syncs one collection over [client]: finds what changed by the algorithm that the server's
 * capabilities allow (sync-collection, ctag, time range or the full listing), fetches bodies
 * with a multiget and sends local changes with PUT/DELETE guarded by ETags.
 */
internal open class DavSyncerImpl(
    protected val client: DavClient,
    protected val folder: DavFolder,
    private val syncRangeDays: Int,
) : BaseDavSyncer {
    // Picks CalDAV or CardDAV for the multiget body, the data property read back and the extension
    // given to new resource names.
    private val calendar = folder.type.isCalendar
    // The collection's URL. Every request of syncItems and fetchItems goes to it, and toItems uses
    // it to drop the collection's own response.
    private val url = folder.serverId

    override suspend fun syncItems(): DavSyncResult {
        // Depth 0 asks about the collection itself, not its members. With no response, self is
        // null, so no capability is found and no ctag is known.
        val self = client.propfind(url, 0, "<d:sync-token/><cs:getctag/><d:supported-report-set/>").firstOrNull()
        // SyncCollection is listed only when supported-report-set names sync-collection. CTag is
        // listed only when the server sent a getctag value.
        val capabilities = listOfNotNull(
            DavFolderCapability.SyncCollection.takeIf { self?.names(NS_DAV, "supported-report-set")?.contains("sync-collection") == true },
            DavFolderCapability.CTag.takeIf { self?.text(NS_CS, "getctag") != null },
        )
        val cTag = self?.text(NS_CS, "getctag")
        // An empty stored token or "0" counts as no token, so sync-collection falls back to a full
        // listing instead of sending it.
        val oldToken = folder.syncState?.syncToken?.takeUnless { it.isEmpty() || it == "0" }
        // Chooses one of the DavSyncAlgorithm cases handled below from the capabilities, the
        // stored token and ctag, the folder type and the range.
        val algorithm = DavFolderSyncState(capabilities, oldToken, folder.syncState?.cTag).syncAlgorithm(folder.type, syncRangeDays)
        if (algorithm == DavSyncAlgorithm.SyncCollection) {
            // The server's current token equals the stored one, so nothing changed. No state and
            // no items are returned.
            if (oldToken != null && oldToken == self?.text(NS_DAV, "sync-token")) {
                return DavSyncResult(DavSyncStatus.NoSync, null, emptyList())
            }
            // With a stored token, the REPORT returns only what changed since that token. Without
            // one, partial is null straight away.
            val partial = try {
                oldToken?.let { client.report(url, 1, syncCollection(it)) }
            } catch (e: DavErrorException) {
                null // the stored token is no longer valid: list everything again
            }
            // An empty token asks for every member. For example, a stored "0" leaves oldToken
            // null, so partial is null and the result is SyncFullItems with the server's new
            // token.
            val (responses, token) = partial ?: client.report(url, 1, syncCollection(""))
            val status = if (partial != null) DavSyncStatus.SyncPartialItems else DavSyncStatus.SyncFullItems
            return DavSyncResult(status, DavFolderSyncState(capabilities, token, cTag), responses.toItems())
        }
        // Counts as unchanged only when the server sent a ctag and it equals the stored one. A
        // server without a ctag never skips.
        val unchanged = cTag != null && cTag == folder.syncState?.cTag
        if (unchanged && (algorithm == DavSyncAlgorithm.CTagFull || algorithm == DavSyncAlgorithm.CTagTimeRange)) {
            return DavSyncResult(DavSyncStatus.NoSync, null, emptyList())
        }
        // Time-range queries list only events from now minus syncRangeDays days onward. The filter
        // has a start and no end, and .first takes the responses out of the report's pair.
        val responses = if (algorithm == DavSyncAlgorithm.CTagTimeRange || algorithm == DavSyncAlgorithm.TimeRange) {
            // The Long literal makes the product a Long: 30 days is 2,592,000,000 ms, more than
            // Int can hold.
            val start = calDavTime(System.currentTimeMillis() - syncRangeDays * 86_400_000L)
            client.report(url, 1, calendarQuery("<d:getetag/>", "<c:time-range start=\"$start\"/>")).first
        } else {
            // Lists every member with depth 1. resourcetype is asked for so that toItems can drop
            // sub-collections.
            client.propfind(url, 1, "<d:getetag/><d:resourcetype/>")
        }
        // These algorithms keep no sync token, so it is null. The current ctag goes into the state
        // so the next run can compare it.
        return DavSyncResult(DavSyncStatus.SyncFullItems, DavFolderSyncState(capabilities, null, cTag), responses.toItems())
    }

    // sync-level 1 asks for direct members only. The token is escaped because it goes into XML
    // text, and an empty one asks for the initial full listing.
    private fun syncCollection(token: String) = davXml(
        "d:sync-collection",
        "<d:sync-token>${xmlEscape(token)}</d:sync-token><d:sync-level>1</d:sync-level><d:prop><d:getetag/></d:prop>"
    )

    /** The resources (not the collection itself nor sub-collections); a 404 is a deletion. */
    private fun List<DavResponse>.toItems(): List<DavItem> = filter {
        // The collection's own response is matched with trailing slashes trimmed, so ".../cal" and
        // ".../cal/" are both dropped. Hrefs ending in "/" or typed as collection are
        // sub-collections. A missing getetag gives a null ETag.
        it.url.trimEnd('/') != url.trimEnd('/') && !it.href.endsWith("/") && "collection" !in it.names(NS_DAV, "resourcetype")
    }.map { DavItem(it.href, DavClient.nameOf(it.href), it.text(NS_DAV, "getetag"), it.status == 404) }

    override suspend fun fetchItems(items: List<DavItem>): List<DavFetchItem>? {
        // No items means no request and an empty result.
        if (items.isEmpty()) return emptyList()
        // Each href is XML-escaped and listed in one REPORT, so all bodies come back in a single
        // round trip.
        val hrefs = items.joinToString("") { "<d:href>${xmlEscape(it.href)}</d:href>" }
        val xml = if (calendar) {
            davXml("c:calendar-multiget", "<d:prop><d:getetag/><c:calendar-data/><c:schedule-tag/></d:prop>$hrefs")
        } else {
            davXml("cr:addressbook-multiget", "<d:prop><d:getetag/><cr:address-data/></d:prop>$hrefs")
        }
        // Responses without calendar-data or address-data, such as one per missing href, are
        // dropped, so the result can be shorter than items. A missing ETag becomes "".
        return client.report(url, 1, xml).first.mapNotNull { response ->
            val data = response.prop(if (calendar) NS_CALDAV else NS_CARDDAV, if (calendar) "calendar-data" else "address-data")?.textContent
                ?: return@mapNotNull null
            DavFetchItem(DavClient.nameOf(response.href), response.text(NS_DAV, "getetag") ?: "", response.text(NS_CALDAV, "schedule-tag"), data)
        }
    }

    /** Sends an add (a new name in the collection), an update or a delete. */
    suspend fun upsync(item: DavLocalItem): DavUpsyncResult {
        // A new item with no serverId gets a random UUID name ending in .ics or .vcf. That name is
        // returned so the caller can keep it.
        val name = item.serverId ?: (UUID.randomUUID().toString() + if (calendar) ".ics" else ".vcf")
        // The collection URL ends in exactly one slash before the name is resolved, so the name is
        // placed inside the collection.
        val target = DavClient.resolve(url.trimEnd('/') + "/", name)
        val headers = buildMap {
            // "If-None-Match: *" makes the PUT fail if a resource with this name already exists.
            if (item.action == DavLocalItem.Action.Add) put("If-None-Match", "*")
            // If-Match is sent only with a non-empty ETag, so an update or delete fails if the
            // server copy changed since it was read.
            item.eTag?.takeIf { it.isNotEmpty() }?.let { put("If-Match", it) }
            item.scheduleTag?.let { put("If-Schedule-Tag-Match", it) }
        }
        val result = if (item.action == DavLocalItem.Action.Delete) {
            // accept lists the refusals this method expects to find in result.code.
            client.send("DELETE", target, headers = headers, accept = setOf(404, 409, 412))
        } else {
            // An add or update without a body sends nothing. It reports failure and keeps the old
            // ETag and schedule tag.
            val body = item.body ?: return DavUpsyncResult(false, name, item.eTag, item.scheduleTag)
            client.send("PUT", target, body.data, body.mimeType.contentType, headers, accept = setOf(403, 409, 412, 415))
        }
        // Only 2xx counts as success, plus a 404 on delete, since the resource is gone either way.
        // A 412 (the ETag no longer matches) counts as failure.
        val ok = result.code in 200..299 || (item.action == DavLocalItem.Action.Delete && result.code == 404)
        // After a failure or any delete, the result carries no ETag and no schedule tag.
        if (!ok || item.action == DavLocalItem.Action.Delete) return DavUpsyncResult(ok, name, null, null)
        // When the PUT response has no ETag header, a PROPFIND on the new resource asks for it.
        // The result may still be null.
        return DavUpsyncResult(true, name, result.headers["ETag"] ?: etagOf(target), result.headers["Schedule-Tag"])
    }

    // A depth-0 PROPFIND on the resource alone. It returns null when there is no response or no
    // getetag.
    protected suspend fun etagOf(resource: String): String? = client.propfind(resource, 0, "<d:getetag/>").firstOrNull()?.text(NS_DAV, "getetag")
}

internal class CalDavSyncerImpl(client: DavClient, folder: DavFolder, syncRangeDays: Int) :
    DavSyncerImpl(client, folder, syncRangeDays), CalDavSyncer {
    override suspend fun upsyncItem(item: DavLocalItem): DavUpsyncResult = upsync(item)

    /** Moves an event into another calendar under the same name. */
    override suspend fun moveItem(item: DavMoveItem): DavUpsyncResult {
        // The source is the item's name inside this folder. The target keeps the same name inside
        // the target folder.
        val source = DavClient.resolve(folder.serverId.trimEnd('/') + "/", item.serverId)
        val target = DavClient.resolve(item.targetFolderServerId.trimEnd('/') + "/", item.serverId)
        // The Destination names the path with only the escapes it needs (the @ of an address in a
        // home's name unescaped): the server compares it with its own paths as it reads it.
        val destination = URI(target).let { URI(it.scheme, it.authority, it.path, null, null) }.toASCIIString()
        // "Overwrite: F" makes the server refuse the move instead of replacing an event already at
        // the destination.
        val result = client.send("MOVE", source, headers = mapOf("Destination" to destination, "Overwrite" to "F"), accept = setOf(403, 404, 409, 412))
        // On failure the item keeps its serverId and no tags are returned.
        if (result.code !in 200..299) return DavUpsyncResult(false, item.serverId, null, null)
        // The ETag is read back from the new location with a PROPFIND.
        return DavUpsyncResult(true, item.serverId, etagOf(target), result.headers["Schedule-Tag"])
    }
}

/**
 * Passes 0 days because syncRangeDays is only read to build the calendar time-range start.
 */
internal class CardDavSyncerImpl(client: DavClient, folder: DavFolder) : DavSyncerImpl(client, folder, 0), CardDavSyncer {
    override suspend fun upsyncItem(item: DavLocalItem): DavUpsyncResult = upsync(item)
}
