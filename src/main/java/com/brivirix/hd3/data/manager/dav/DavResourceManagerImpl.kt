/*
 * Drives CalDAV and CardDAV over one shared DavClient. It finds the user's principal (the given
 * URL first, then the well-known URL), reads the principal's home sets, and lists the collections
 * in them as DavFolder values. The same client goes to the per-folder syncers, so a renewed token
 * carries over. Calendar queries are REPORTs whose matches come back as DavFetchItem, and
 * free-busy is a POST of an iCalendar request to the scheduling outbox. Sharing, invitations and
 * notifications post cs: XML bodies and read cs: elements; most write calls list expected refusal
 * codes in accept and return false for them, while other failures propagate as DavErrorException.
 */
package com.brivirix.hd3.data.manager.dav

import com.brivirix.hd3.data.ical.parser.ICalDateUtils
import com.rework.foundation.exception.DavErrorException
import com.rework.foundation.model.appconfig.AppCalDAVConfiguration
import com.rework.foundation.model.appconfig.AppCardDAVConfiguration
import com.rework.foundation.model.calcarddav.DAVServiceType
import com.rework.foundation.model.calcarddav.DavCredential
import com.rework.foundation.model.calcarddav.DavFetchItem
import com.rework.foundation.model.calcarddav.DavFolder
import com.rework.foundation.model.calcarddav.DavFolderPermission
import com.rework.foundation.model.calcarddav.DavFolderType
import com.rework.foundation.model.calcarddav.DavService
import com.rework.foundation.model.calcarddav.DavValidateResult
import com.rework.foundation.model.calcarddav.FreeBusyItem
import com.rework.foundation.model.calcarddav.FreeBusyResponse
import com.rework.foundation.service.calcarddav.job.CalendarFolderInfo
import com.rework.foundation.service.calcarddav.job.CalendarNotification
import com.rework.foundation.service.calcarddav.job.CalendarSharee
import com.rework.foundation.service.calcarddav.job.NotificationDetails
import com.rework.foundation.service.calcarddav.job.ShareAccessType
import com.rework.foundation.service.calcarddav.manager.CalDavSyncer
import com.rework.foundation.service.calcarddav.manager.CardDavSyncer
import com.rework.foundation.service.calcarddav.manager.DavResourceManager
import com.rework.foundation.service.calcarddav.model.DavHomeSet
import com.rework.foundation.service.calcarddav.model.Principal
import java.util.UUID
import org.w3c.dom.Element

/**
 * The CalDAV/CardDAV client of one credential (RFC 4791, 6352, 6578, 6638 and the calendar
 * server's sharing extension), over [DavClient].
 */
class DavResourceManagerImpl(credential: DavCredential) : DavResourceManager {
    /**
     * One client serves every call and every syncer created here, so the bearer token it holds is
     * shared.
     */
    private val client = DavClient(credential)

    /** The current user's principal, asked of [url] and else of the service's well-known URL. */
    private suspend fun findPrincipal(url: String, type: DAVServiceType): String {
        val wellKnown = if (type == DAVServiceType.CalDAV) "/.well-known/caldav" else "/.well-known/carddav"
        for (candidate in listOf(url, DavClient.resolve(url, wellKnown))) {
            // A refused request on one candidate is swallowed so that the next candidate is tried.
            // Exceptions of other kinds propagate.
            val principal = try {
                client.propfind(candidate, 0, "<d:current-user-principal/>").firstOrNull()?.hrefs(NS_DAV, "current-user-principal")?.firstOrNull()
            } catch (e: DavErrorException) {
                null
            }
            // The principal href is resolved against the candidate that answered, since servers
            // usually give it as a path.
            if (principal != null) return DavClient.resolve(candidate, principal)
        }
        throw DavErrorException(com.rework.foundation.exception.DavError.NotFound, "no principal at $url")
    }

    override suspend fun syncFolderHierarchy(service: DavService): List<DavFolder> {
        val calendar = service.type == DAVServiceType.CalDAV
        // The order is: principal, then its display name and home sets, then a depth-1 listing of
        // every home.
        val principalUrl = findPrincipal(service.url, service.type)
        val homeProp = if (calendar) "<c:calendar-home-set/>" else "<cr:addressbook-home-set/>"
        val self = client.propfind(principalUrl, 0, "<d:displayname/>$homeProp").firstOrNull()
        val principal = Principal(principalUrl, self?.text(NS_DAV, "displayname"))
        // Homes come from the principal's home-set hrefs. When the principal lists none, the
        // principal URL itself is searched.
        val homes = self?.hrefs(if (calendar) NS_CALDAV else NS_CARDDAV, if (calendar) "calendar-home-set" else "addressbook-home-set")
            ?.map { DavClient.resolve(principalUrl, it) }?.ifEmpty { null } ?: listOf(principalUrl)
        val props = "<d:resourcetype/><d:displayname/><a:calendar-color/><c:calendar-timezone/><c:supported-calendar-component-set/>" +
            "<cs:source/><d:current-user-privilege-set/><d:owner/>"
        val folders = homes.flatMap { home ->
            client.propfind(home, 1, props).filter { response ->
                val types = response.names(NS_DAV, "resourcetype")
                // The depth-1 answer also holds the home itself and any other members. Only
                // calendar or subscribed collections pass for CalDAV, and only address books for
                // CardDAV.
                if (calendar) "calendar" in types || "subscribed" in types else "addressbook" in types
            }.sortedBy { it.url }.map { it to DavHomeSet(home) }
        }
        // Index 0 of the flattened list is the first URL, in sort order, of the first home. It is
        // the only folder marked as the default Calendar or Contacts.
        return folders.mapIndexed { index, (response, home) -> toFolder(response, principal, home, calendar, index == 0) }
    }

    private fun toFolder(response: DavResponse, principal: Principal, home: DavHomeSet, calendar: Boolean, first: Boolean): DavFolder {
        val webCal = response.prop(NS_CS, "source")?.let { children(it, NS_DAV, "href").firstOrNull()?.textContent?.trim() }
        // A subscription source wins over the calendar flag, so a subscribed calendar is a
        // WebCalendar even when it comes first.
        val type = when {
            webCal != null -> DavFolderType.WebCalendar
            calendar -> if (first) DavFolderType.Calendar else DavFolderType.UserCalendar
            else -> if (first) DavFolderType.Contacts else DavFolderType.UserContacts
        }
        // Null when the server did not return the set, which leaves the supports flags below null
        // as well.
        val components = response.prop(NS_CALDAV, "supported-calendar-component-set")?.let { set ->
            children(set, NS_CALDAV, "comp").map { it.getAttribute("name") }
        }
        // Each privilege element wraps one privilege, as in <d:privilege><d:read/></d:privilege>,
        // so the local names of its element children are collected.
        val privileges = response.prop(NS_DAV, "current-user-privilege-set")?.let { set ->
            children(set, NS_DAV, "privilege").flatMap { p -> (0 until p.childNodes.length).mapNotNull { (p.childNodes.item(it) as? Element)?.localName } }
        }
        // Null when the server omitted the set. For example, [read, write-content] gives readable,
        // not read-only and editable, but neither creatable nor deletable.
        val permission = privileges?.let {
            // The "all" and "write" privileges each imply every right below.
            val write = "all" in it || "write" in it
            DavFolderPermission(
                isReadAble = write || "read" in it,
                isReadOnly = !write && "write-content" !in it,
                isEditable = write || "write-content" in it,
                isCreatable = write || "bind" in it,
                isDeletable = write || "unbind" in it,
            )
        }
        // The folder id is the resolved URL, and without a display name the last path segment
        // names the folder. The time zone is the first TZID value in the calendar-timezone text,
        // read to the end of its line. An empty component set counts as supporting every
        // component.
        return DavFolder(
            principal = principal,
            name = response.text(NS_DAV, "displayname") ?: DavClient.nameOf(response.url),
            folderId = response.url,
            folderType = type,
            color = response.text(NS_APPLE, "calendar-color")?.let(::parseColor),
            timeZone = response.text(NS_CALDAV, "calendar-timezone")?.let { Regex("TZID:(.+)").find(it)?.groupValues?.get(1)?.trim() },
            webCalSourceUrl = webCal,
            supportsVEVENT = components?.let { "VEVENT" in it || it.isEmpty() },
            supportsVTODO = components?.let { "VTODO" in it || it.isEmpty() },
            supportsVJOURNAL = components?.let { "VJOURNAL" in it || it.isEmpty() },
            state = null,
            mailboxId = null,
            homeSet = home,
            permission = permission,
        )
    }

    /** #RRGGBB or #RRGGBBAA to an ARGB colour. */
    private fun parseColor(value: String): Int? {
        val hex = value.removePrefix("#")
        // The first six hex digits are the colour, and a value that is not hex yields null.
        val rgb = hex.take(6).toLongOrNull(16) ?: return null
        // The two digits after them are the alpha, opaque 0xFF when absent: #FF0000 gives
        // 0xFFFF0000, and #FF000080 gives 0x80FF0000.
        val alpha = hex.drop(6).take(2).toLongOrNull(16) ?: 0xFF
        // Computed in Long so the shift into the top byte cannot overflow. toInt then keeps the 32
        // ARGB bits, which is negative when alpha is 0x80 or more.
        return ((alpha shl 24) or rgb).toInt()
    }

    /**
     * Both kinds of syncer get this manager's client, so they share its token.
     */
    override fun createCalDavSyncer(folder: DavFolder, syncRangeDays: Int): CalDavSyncer = CalDavSyncerImpl(client, folder, syncRangeDays)

    override fun createCardDavSyncer(folder: DavFolder): CardDavSyncer = CardDavSyncerImpl(client, folder)

    private suspend fun query(folder: DavFolder, filter: String): List<DavFetchItem> {
        val xml = calendarQuery("<d:getetag/><c:calendar-data/><c:schedule-tag/>", filter)
        // Sends a depth-1 REPORT on the folder's server id. Responses without calendar data are
        // dropped, a missing etag becomes an empty string, and the item name is the last segment
        // of the href as sent.
        return client.report(folder.serverId, 1, xml).first.mapNotNull { response ->
            val data = response.text(NS_CALDAV, "calendar-data") ?: return@mapNotNull null
            DavFetchItem(DavClient.nameOf(response.href), response.text(NS_DAV, "getetag") ?: "", response.text(NS_CALDAV, "schedule-tag"), data)
        }
    }

    /**
     * A text-match is a substring match, so the server may also return items whose UID only
     * contains uid. The first UID line of each item is compared exactly to keep the real match.
     */
    override suspend fun searchCalDavItemByUid(folder: DavFolder, uid: String): DavFetchItem? =
        query(folder, "<c:prop-filter name=\"UID\"><c:text-match collation=\"i;octet\">${xmlEscape(uid)}</c:text-match></c:prop-filter>")
            .firstOrNull { Regex("(?m)^UID:(.*)$").find(it.data)?.groupValues?.get(1)?.trim() == uid }

    override suspend fun searchCalDavItemByKeyword(folder: DavFolder, startMillis: Long?, endMillis: Long?, keyword: String): List<DavFetchItem> {
        // Either bound may be missing, which gives an open-ended time-range. With neither bound,
        // only the summary filter applies.
        val range = if (startMillis != null || endMillis != null) {
            "<c:time-range" + (startMillis?.let { " start=\"${calDavTime(it)}\"" } ?: "") + (endMillis?.let { " end=\"${calDavTime(it)}\"" } ?: "") + "/>"
        } else ""
        // The i;unicode-casemap collation makes the summary match ignore case.
        return query(folder, "$range<c:prop-filter name=\"SUMMARY\"><c:text-match collation=\"i;unicode-casemap\">${xmlEscape(keyword)}</c:text-match></c:prop-filter>")
    }

    override suspend fun queryCalendarQueryBetween(folder: DavFolder, startMillis: Long, endMillis: Long): List<DavFetchItem> =
        query(folder, "<c:time-range start=\"${calDavTime(startMillis)}\" end=\"${calDavTime(endMillis)}\"/>")

    /** Asks the scheduling outbox of the user of [userUrl] (RFC 6638) for [attendee]'s busy times. */
    override suspend fun fetchFreeBusy(userUrl: String, attendee: String, startMillis: Long, endMillis: Long): List<FreeBusyResponse> {
        // The outbox and the user's own calendar address both come from the principal found from
        // userUrl.
        val principalUrl = findPrincipal(userUrl, DAVServiceType.CalDAV)
        val self = client.propfind(principalUrl, 0, "<c:schedule-outbox-URL/><c:calendar-user-address-set/>").firstOrNull()
        val outbox = self?.hrefs(NS_CALDAV, "schedule-outbox-URL")?.firstOrNull()?.let { DavClient.resolve(principalUrl, it) } ?: return emptyList()
        // The organizer must be a mailto address. Without an outbox or such an address, the result
        // is an empty list and no POST is sent.
        val organizer = self.hrefs(NS_CALDAV, "calendar-user-address-set").firstOrNull { it.startsWith("mailto:") } ?: return emptyList()
        val recipient = if (attendee.startsWith("mailto:")) attendee else "mailto:$attendee"
        // The lines are joined with CRLF as iCalendar requires, and the trailing empty string ends
        // the last line with CRLF too.
        val request = listOf(
            "BEGIN:VCALENDAR", "VERSION:2.0", "PRODID:-//desktop core//CalDAV//EN", "METHOD:REQUEST", "BEGIN:VFREEBUSY",
            "UID:${UUID.randomUUID()}", "DTSTAMP:${calDavTime(System.currentTimeMillis())}",
            "DTSTART:${calDavTime(startMillis)}", "DTEND:${calDavTime(endMillis)}", "ORGANIZER:$organizer", "ATTENDEE:$recipient",
            "END:VFREEBUSY", "END:VCALENDAR", ""
        ).joinToString("\r\n")
        // The Originator and Recipient headers repeat the ORGANIZER and ATTENDEE values.
        val answer = client.send("POST", outbox, request, "text/calendar; charset=utf-8", mapOf("Originator" to organizer, "Recipient" to recipient))
        val root = client.parse(answer.body) ?: return emptyList()
        // Gives one result per schedule response. The recipient falls back to the requested one
        // and loses its mailto: prefix, and missing calendar data gives no busy periods.
        return children(root, NS_CALDAV, "response").map { response ->
            val who = children(response, NS_CALDAV, "recipient").firstOrNull()?.textContent?.trim() ?: recipient
            val data = children(response, NS_CALDAV, "calendar-data").firstOrNull()?.textContent ?: ""
            FreeBusyResponse(who.removePrefix("mailto:"), parseFreeBusy(data))
        }
    }

    /**
     * Folded lines are first joined by removing each CRLF-plus-space. Group 1 then holds the
     * parameters, such as ;FBTYPE=BUSY-TENTATIVE, and group 2 the comma-separated periods.
     */
    private fun parseFreeBusy(data: String): List<FreeBusyItem> =
        Regex("(?m)^FREEBUSY([^:]*):(.*)$").findAll(data.replace("\r\n ", "")).flatMap { match ->
            val type = Regex("FBTYPE=([^;]+)").find(match.groupValues[1])?.groupValues?.get(1) ?: "BUSY"
            match.groupValues[2].trim().split(",").mapNotNull { period ->
                val (start, end) = period.split("/").takeIf { it.size == 2 } ?: return@mapNotNull null
                val startDate = net.fortuna.ical4j.model.DateTime(start)
                // The end is either a duration (starting with P or -P) or an explicit time.
                // Dur.getTime(startDate) gives the date after the duration, so adding and then
                // subtracting the start leaves that end time; start/PT1H ends an hour after start.
                val endMillis = if (end.startsWith("P") || end.startsWith("-P")) {
                    startDate.time + net.fortuna.ical4j.model.Dur(end).getTime(startDate).time - startDate.time
                } else net.fortuna.ical4j.model.DateTime(end).time
                FreeBusyItem(startDate.time, endMillis, type)
            }
        }.toList()

    override suspend fun getCalendarInfo(url: String): CalendarFolderInfo? {
        // Asks about the calendar itself at depth 0, and returns null when the multistatus has no
        // response.
        val response = client.propfind(url, 0, "<d:displayname/><a:calendar-color/><d:owner/><cs:invite/>").firstOrNull() ?: return null
        // Each cs:user of the invite becomes a sharee. A read-write element gives ReadWrite and
        // anything else gives Read, and a missing href gives an empty mailto.
        val sharees = response.prop(NS_CS, "invite")?.let { invite ->
            children(invite, NS_CS, "user").map { user ->
                CalendarSharee(
                    mailto = children(user, NS_DAV, "href").firstOrNull()?.textContent?.trim() ?: "",
                    displayName = children(user, NS_CS, "common-name").firstOrNull()?.textContent?.trim(),
                    access = if (children(user, NS_CS, "read-write").isNotEmpty()) ShareAccessType.ReadWrite else ShareAccessType.Read,
                )
            }
        } ?: emptyList()
        // The colour string and the first owner href are passed on as sent, not parsed or
        // resolved.
        return CalendarFolderInfo(response.url, response.text(NS_DAV, "displayname"), response.text(NS_APPLE, "calendar-color"),
            response.hrefs(NS_DAV, "owner").firstOrNull(), sharees)
    }

    override suspend fun createCalendar(homeSetUrl: String, calendarId: String, name: String, color: String, timezone: String): Boolean {
        // A blank or unknown zone name gives no calendar-timezone property.
        val vTimeZone = timezone.takeIf { it.isNotBlank() }?.let { ICalDateUtils.getTimezone(it)?.vTimeZone }
        // The VTIMEZONE is wrapped in a minimal VCALENDAR and escaped into the element text.
        val tz = vTimeZone?.let { "<c:calendar-timezone>${xmlEscape("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//desktop core//CalDAV//EN\r\n${it}END:VCALENDAR\r\n")}</c:calendar-timezone>" } ?: ""
        val body = davXml(
            "c:mkcalendar",
            "<d:set><d:prop><d:displayname>${xmlEscape(name)}</d:displayname><a:calendar-color>${xmlEscape(color)}</a:calendar-color>$tz" +
                "<c:supported-calendar-component-set><c:comp name=\"VEVENT\"/></c:supported-calendar-component-set></d:prop></d:set>"
        )
        val url = DavClient.resolve(homeSetUrl.trimEnd('/') + "/", "$calendarId/")
        // Answers 403, 405 and 409 give false, and other refusals throw.
        return client.send("MKCALENDAR", url, body, accept = setOf(403, 405, 409)).code in 200..299
    }

    override suspend fun updateCalendar(url: String, name: String, color: String): Boolean {
        val body = davXml(
            "d:propertyupdate",
            "<d:set><d:prop><d:displayname>${xmlEscape(name)}</d:displayname><a:calendar-color>${xmlEscape(color)}</a:calendar-color></d:prop></d:set>"
        )
        // PROPPATCH answers with a multistatus. The result is true only when every response's own
        // status, which defaults to 200, is 2xx.
        return client.multistatus(url, client.send("PROPPATCH", url, body, accept = setOf(403, 409)).body).first.all { it.status in 200..299 }
    }

    /**
     * A 403, 404 or 409 gives false instead of an exception.
     */
    override suspend fun deleteCalendar(url: String): Boolean = client.send("DELETE", url, accept = setOf(403, 404, 409)).code in 200..299

    override suspend fun shareCalendar(url: String, mailto: String, displayName: String, access: ShareAccessType, calendarName: String): Boolean {
        // Only the access element differs between the two share levels.
        val right = if (access == ShareAccessType.ReadWrite) "<cs:read-write/>" else "<cs:read/>"
        val body = davXml(
            "cs:share",
            "<cs:set><d:href>${xmlEscape(mailto)}</d:href><cs:common-name>${xmlEscape(displayName)}</cs:common-name>" +
                "<cs:summary>${xmlEscape(calendarName)}</cs:summary>$right</cs:set>"
        )
        // The share request is posted to the calendar's own URL.
        return client.send("POST", url, body, accept = setOf(403, 405, 409)).code in 200..299
    }

    /**
     * Posts the same cs:share root with a remove entry for the sharee's href.
     */
    override suspend fun deleteSharedUser(url: String, mailto: String): Boolean =
        client.send("POST", url, davXml("cs:share", "<cs:remove><d:href>${xmlEscape(mailto)}</d:href></cs:remove>"), accept = setOf(403, 405, 409)).code in 200..299

    /**
     * A depth-1 listing also returns the notification collection itself, which is dropped by
     * comparing URLs without trailing slashes. Each notification keeps its href as sent.
     */
    override suspend fun getCalendarNotificationList(url: String): List<CalendarNotification> =
        client.propfind(url, 1, "<d:resourcetype/><d:getetag/>").filter { it.url.trimEnd('/') != url.trimEnd('/') }.map { CalendarNotification(it.href) }

    override suspend fun getCalendarNotificationDetails(url: String): NotificationDetails? {
        // Returns null when the GET body is blank, when it has no invite-notification, or when the
        // invite names no host URL.
        val root = client.parse(client.send("GET", url).body) ?: return null
        val invite = children(root, NS_CS, "invite-notification").firstOrNull() ?: return null
        val organizer = children(invite, NS_CS, "organizer").firstOrNull()
        val target = children(invite, NS_CS, "hosturl").firstOrNull()?.let { children(it, NS_DAV, "href").firstOrNull()?.textContent?.trim() } ?: return null
        // The organizer is shown by its common name, else by its href. Access is ReadWrite only
        // when a read-write element is present.
        return NotificationDetails(
            organizer = organizer?.let { children(it, NS_CS, "common-name").firstOrNull() ?: children(it, NS_DAV, "href").firstOrNull() }?.textContent?.trim(),
            calendarName = children(invite, NS_CS, "summary").firstOrNull()?.textContent?.trim(),
            targetCollectionHref = target,
            access = if (children(invite, NS_CS, "read-write").isNotEmpty()) ShareAccessType.ReadWrite else ShareAccessType.Read,
            notificationUrl = url,
        )
    }

    /** Answers an invitation by posting the reply to the user's calendar home (found from the notification). */
    override suspend fun responseSharedCalendar(notificationUrl: String, targetCollectionHref: String, accept: Boolean, folderName: String): Pair<Boolean, String?> {
        // The notification is fetched again to read the invitation's uid and organizer.
        val notification = client.parse(client.send("GET", notificationUrl).body)
        val invite = notification?.let { children(it, NS_CS, "invite-notification").firstOrNull() }
        // Without a uid element, the uid is the notification's file name before its first dot, so
        // abc.xml gives abc.
        val uid = invite?.let { children(it, NS_CS, "uid").firstOrNull()?.textContent?.trim() } ?: DavClient.nameOf(notificationUrl).substringBefore('.')
        // A missing organizer href becomes an empty href in the reply.
        val organizer = invite?.let { children(it, NS_CS, "organizer").firstOrNull() }?.let { children(it, NS_DAV, "href").firstOrNull()?.textContent?.trim() } ?: ""
        // The principal is found from the notification URL, and its calendar home receives the
        // reply.
        val principalUrl = findPrincipal(notificationUrl, DAVServiceType.CalDAV)
        // With no calendar home, the result is (false, null) and nothing is posted.
        val home = client.propfind(principalUrl, 0, "<c:calendar-home-set/>").firstOrNull()?.hrefs(NS_CALDAV, "calendar-home-set")?.firstOrNull()
            ?.let { DavClient.resolve(principalUrl, it) } ?: return false to null
        val body = davXml(
            "cs:invite-reply",
            "<d:href>${xmlEscape(organizer)}</d:href>${if (accept) "<cs:invite-accepted/>" else "<cs:invite-declined/>"}" +
                "<cs:hosturl><d:href>${xmlEscape(targetCollectionHref)}</d:href></cs:hosturl><cs:in-reply-to>${xmlEscape(uid)}</cs:in-reply-to>" +
                "<cs:summary>${xmlEscape(folderName)}</cs:summary>"
        )
        val result = client.send("POST", home, body, accept = setOf(403, 405, 409))
        // The accepted refusal codes also give (false, null).
        if (result.code !in 200..299) return false to null
        // On success the server may name the new shared collection in shared-as. Its href is
        // resolved against the home; otherwise the second value is null.
        val sharedAs = client.parse(result.body)?.let { children(it, NS_CS, "shared-as").firstOrNull() }
            ?.let { children(it, NS_DAV, "href").firstOrNull()?.textContent?.trim() }
        return true to sharedAs?.let { DavClient.resolve(home, it) }
    }

    /**
     * A 403, 404 or 409 gives false instead of an exception.
     */
    override suspend fun deleteCalendarNotification(url: String): Boolean = client.send("DELETE", url, accept = setOf(403, 404, 409)).code in 200..299

    override suspend fun checkSetting(calDavConfig: AppCalDAVConfiguration?, cardDavConfig: AppCardDAVConfiguration?): DavValidateResult? {
        // Each configured service is probed separately, and a missing configuration leaves its
        // side null.
        val calDav = calDavConfig?.let { serviceAt(DAVServiceType.CalDAV, baseUrl(it.serverAddress, it.port, it.useSsl)) }
        val cardDav = cardDavConfig?.let { serviceAt(DAVServiceType.CardDAV, baseUrl(it.serverAddress, it.port, it.useSsl)) }
        // Returns null only when neither service was found.
        return if (calDav == null && cardDav == null) null else DavValidateResult(calDav, cardDav)
    }

    override suspend fun checkSetting(serverAddress: String): DavValidateResult? {
        // An address without a scheme is tried over https.
        val base = if (serverAddress.contains("://")) serverAddress else "https://$serverAddress"
        val calDav = serviceAt(DAVServiceType.CalDAV, base)
        val cardDav = serviceAt(DAVServiceType.CardDAV, base)
        return if (calDav == null && cardDav == null) null else DavValidateResult(calDav, cardDav)
    }

    private fun baseUrl(address: String, port: Int, useSsl: Boolean): String {
        if (address.contains("://")) return address
        val scheme = if (useSsl) "https" else "http"
        return if (port > 0) "$scheme://$address:$port/" else "$scheme://$address/"
    }

    /** The service at [url] when its user's principal has a home of the service's kind. */
    private suspend fun serviceAt(type: DAVServiceType, url: String): DavService? {
        // A DavErrorException while finding the principal, including not found, means no service
        // of this kind.
        val principal = try {
            findPrincipal(url, type)
        } catch (e: DavErrorException) {
            return null
        }
        val home = if (type == DAVServiceType.CalDAV) "<c:calendar-home-set/>" else "<cr:addressbook-home-set/>"
        // No response, or a principal without home hrefs of the service's kind, also means no
        // service.
        val self = client.propfind(principal, 0, home).firstOrNull() ?: return null
        val homes = self.hrefs(if (type == DAVServiceType.CalDAV) NS_CALDAV else NS_CARDDAV, if (type == DAVServiceType.CalDAV) "calendar-home-set" else "addressbook-home-set")
        // The service keeps the probed URL, not the principal, so syncFolderHierarchy finds the
        // principal again from it.
        return if (homes.isEmpty()) null else DavService(type, url)
    }
}
