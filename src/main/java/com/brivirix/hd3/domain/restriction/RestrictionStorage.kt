/*
 * Saves, loads and clears a restriction `Bundle`, and tracks and matches the master email.
 */
package com.brivirix.hd3.domain.restriction

import android.os.Bundle

interface RestrictionStorage {

    var masterEmail: String

    fun isMasterEmail(emailAddress: String): Boolean

    fun save(config: Bundle?)

    fun load(): Bundle?

    fun clear()

}
