/*
 * Checks that RemoteVersionApp compares dotted versions part by part as numbers, and that skipping
 * an optional version silences only the optional update.
 */
package com.brivirix.hd3.domain.model.config

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteVersionAppTest {
    @Test
    fun versionsCompareByNumberPartsAndSkippedOptionalIsQuiet() {
        val remote = RemoteVersionApp.createFromJson("""{"mandatory":"1.9","optional":"1.10.1","url":"u"}""")
        // 1.10 is newer than 1.9, so only the optional update applies to it.
        assertEquals(CheckVersion.OptionalUpdate, remote.checkVersion("1.10", null).checkVersion)
        // A skipped optional version gives None, but a version below the mandatory one still gets
        // MandatoryUpdate.
        assertEquals(CheckVersion.None, remote.checkVersion("1.10", "1.10.1").checkVersion)
        assertEquals(CheckVersion.MandatoryUpdate, remote.checkVersion("1.8.9", "1.10.1").checkVersion)
        assertEquals(CheckVersion.None, remote.checkVersion("1.10.1.0", null).checkVersion)
    }
}
