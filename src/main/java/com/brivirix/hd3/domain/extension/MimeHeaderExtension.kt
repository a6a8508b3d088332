/*
 * Collects the dates stamped at the end of each Received header of a MIME header set. Each header
 * is unfolded and the text after its last semicolon is parsed with an English RFC-style date
 * pattern. A header that does not match or fails to parse is logged and skipped, so the list can
 * be shorter than the header count, and it is empty when there is no Received header.
 */
package com.brivirix.hd3.domain.extension

import com.brivirix.hd3.LogTimber
import com.brivirix.hd3.domain.utils.mime.MimeHeader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun MimeHeader.findReceivedDate() : List<Date> {
    val fullReceivedHeaders = this.getHeader("Received") ?: return emptyList()
    // The pattern expects English day and month names and a numeric zone offset such as +0000.
    val dateFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    val dates = ArrayList<Date>()

    // Captures everything after the final semicolon up to the end of the header, so earlier
    // semicolons inside the routing text are passed over.
    val r = Regex(";\\s*([^;]+)$")  // match whoever is after the last ';'

    fullReceivedHeaders.forEach { header ->
        val fullReceivedHeader = header.replace("\r\n", " ")
        val dateTimeGroup = r.find(fullReceivedHeader)?.groupValues
        val date = if (dateTimeGroup != null && dateTimeGroup.size >= 2) {
            val dateTimeString = dateTimeGroup[1].trim()
            try {
                val date = dateFormat.parse(dateTimeString)
                date
            } catch (e: Exception) {
                LogTimber.v("Parse error: $e string: $dateTimeString")
                null
            }
        } else {
            null
        }

        date?.let { dates.add(it) }
    }

    return dates
}
