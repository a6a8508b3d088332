/*
 * Declares user-agent rewriting, rebuilding for a possibly null server type, and fixed user-agent
 * strings.
 */
package com.brivirix.hd3.domain.manager

interface UserAgentManager {

    fun replaceUserAgent(userAgent: String, userAgentExtra: String): String

    fun rebuildForSpecificServer(legacyUserAgent: String, serverType: String?): String

    val XMSWL: String

    val ATT: String

    val defaultUserAgent: String
}
