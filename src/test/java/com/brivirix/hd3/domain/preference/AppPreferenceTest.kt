/*
 * Checks that AppPreference keeps settings in a named store, so that a new instance opened on the
 * same name reads them back. Defaults apply until a value is written, and writing null to a
 * nullable setting brings the default back. The last test writes an old version number straight
 * into the store, then checks that upgradeIfNeed sets both migration flags.
 */
package com.brivirix.hd3.domain.preference

import com.brivirix.hd3.domain.model.ComposeBodyOption
import com.brivirix.hd3.domain.model.nfal.NFALLoginInfo
import com.brivirix.hd3.domain.model.nfal.NFALToken
import com.brivirix.hd3.domain.preference.settings.SettingsDataStore
import com.brivirix.hd3.domain.repository.PreferenceRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferenceTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesWrittenAreReadBackFromTheStoreAndDefaultsApplyUntilThen() {
        // Before any write, the defaults are IncludeOriginalMessage, a null folder-view width, and
        // "en" as the locale.
        val prefs: PreferenceRepository = AppPreference(context, "app-preference-test")
        assertEquals(ComposeBodyOption.IncludeOriginalMessage, prefs.composeReplyOption)
        assertNull(prefs.mailFolderViewWidth)
        assertEquals("en", prefs.locale)

        prefs.composeReplyOption = ComposeBodyOption.DoNotIncludeOriginalMessage
        prefs.mailFolderViewWidth = 240f
        prefs.locale = "ko"
        prefs.workspaceName = "Team"

        // A second instance has no cached values, so it reads what the first one stored.
        val again: PreferenceRepository = AppPreference(context, "app-preference-test")
        assertEquals(ComposeBodyOption.DoNotIncludeOriginalMessage, again.composeReplyOption)
        assertEquals(240f, again.mailFolderViewWidth)
        assertEquals("ko", again.locale)
        assertEquals("Team", again.workspaceName)

        // Writing null to a nullable setting removes it, so the default comes back.
        again.mailFolderViewWidth = null
        // A fresh instance is used again, so the null is checked against the store rather than a
        // cached value.
        assertNull(AppPreference(context, "app-preference-test").mailFolderViewWidth)
    }

    @Test
    fun aStoredNfalTokenKeepsItsLoginInfo() {
        val loginInfo = NFALLoginInfo(1L, 2L, "Owner", "owner@workspace.example")
        // A new instance must return the token with its nested login info, compared by equals.
        AppPreference(context, "app-preference-test").nfalToken = NFALToken("access", "refresh", 0, "7", loginInfo)
        assertEquals(loginInfo, AppPreference(context, "app-preference-test").nfalToken?.loginInfo)
    }

    @Test
    fun upgradingFromVersionTwoAsksForTheSignatureAndCalendarMigrations() {
        // Writes version 2 straight into a separate store before AppPreference opens it, which
        // makes it look like saved data from an older version; the separate name keeps the first
        // test's store out of the way.
        SettingsDataStore.create(context, "app-preference-upgrade-test").put(VersionedPrefs.PREFS_VERSION_NUMBER, 2)

        val prefs = AppPreference(context, "app-preference-upgrade-test")
        // upgradeIfNeed has to run before the migration flags are read, because it is the step
        // that sets them.
        prefs.upgradeIfNeed()

        assertTrue(prefs.isNeedMigrationSignature)
        assertTrue(prefs.isNeedMigrationCalendar)
    }
}
