/*
 * Maps an email address to detected server settings, or to null.
 */
package com.brivirix.hd3.domain.manager

interface AutoDetectManager {
    fun findServer(email: String): AutoDetectResult?
}
