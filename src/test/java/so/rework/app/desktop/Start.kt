/*
 * Runs the application's start, waits for it, then prints the package name and each entry the
 * start recorded.
 */
package so.rework.app.desktop

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The README's start command: runs the Application in Robolectric, its host, and prints what it started. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as DesktopApplication
        // Joining the start job first means the printed list is complete.
        runBlocking { app.startJob.join() }
        println("${app.packageName} started:")
        app.started.forEach { println("  - $it") }
    }
}
