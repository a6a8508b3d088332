/*
 * Holds a mail participant, clears edge space characters from the given name and derives a display
 * name, and can tell whether its address belongs to one of the account addresses.
 */
package com.brivirix.hd3.domain.model.virtual

import com.google.android.mail.common.base.Strings

data class Person(
    private val internalName: String?,
    val emailAddress: String,
    val useCache: Boolean = true,
    val onlyAvatar: Boolean = false
) {

    // Strips leading/trailing unicode space characters that the standard trim leaves in place
    val name: String? = internalName?.let {
        if (it.isEmpty()) {
            it
        } else {
            val trim = it.trim()
            // Cleanup runs only when the trimmed name starts with such a character; otherwise the
            // original, untrimmed value is kept.
            if (trim.isNotEmpty() && Strings.isSpaceUnicodeChar(trim.first())) {
                var start = 0
                var end = trim.length - 1
                var started = false
                // A name made only of such characters leaves start past end, giving an empty
                // string rather than null.
                while (start <= end) {
                    // Reads from the front until a non-space is found, then moves in from the
                    // back.
                    val method = if (!started) start else end
                    val spaceUnicodeChar = Strings.isSpaceUnicodeChar(trim[method])
                    if (!started) {
                        if (!spaceUnicodeChar) {
                            started = true
                        } else {
                            start++
                        }
                    } else if (!spaceUnicodeChar) {
                        break
                    } else {
                        end--
                    }
                }
                trim.subSequence(start, end + 1).toString()
            } else {
                internalName
            }
        }
    }

    val displayName: String

    init {
        // Without a name, "ann@host" gives "ann"; an address without '@' is used whole.
        displayName = if (name != null) name else emailAddress.split('@').first()
    }

    fun toPersonStatus(accountEmails: List<String>): PersonWithStatus {
        // The match is exact and case-sensitive.
        return PersonWithStatus(this, me = accountEmails.contains(this.emailAddress))
    }
}
