/*
 * Pairs current and remote version strings with a timestamp; isRecentUpdate is true only on exact
 * string equality.
 */
package com.brivirix.hd3.domain.model

data class AppUpdateVersion(
    val currentVersion: String,
    val remoteVersion: String,
    val timestamp: Long = 0,
) {
    fun isRecentUpdate(): Boolean {
        return currentVersion == remoteVersion
    }
}
