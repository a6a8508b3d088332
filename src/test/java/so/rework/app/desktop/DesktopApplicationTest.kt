/*
 * Checks what the application's start sets up for its package: the default provider authority, the
 * first entry of its started list, and the temp directory.
 */
package so.rework.app.desktop

import com.brivirix.hd3.data.TempDirectory
import com.brivirix.hd3.domain.getDefaultProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DesktopApplicationTest {
    @Test
    fun startSetsUpTheDomainForThePackage() {
        val app = RuntimeEnvironment.getApplication() as DesktopApplication
        // The authority is the package name followed by ".provider".
        assertEquals("so.rework.app.desktop.provider", getDefaultProvider())
        assertEquals("domain for so.rework.app.desktop", app.started.first())
        // The temp directory is the application's cache directory.
        assertEquals(app.cacheDir, TempDirectory.getTempDirectory())
    }
}
