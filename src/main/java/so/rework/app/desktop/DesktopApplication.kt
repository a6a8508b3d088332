/*
 * The Android entry point. It sets up the domain layer in a fixed order and records each step in
 * started.
 */
package so.rework.app.desktop

import android.app.Application
import com.brivirix.hd3.data.DomainFactoryImpl
import com.brivirix.hd3.data.TempDirectory
import com.brivirix.hd3.domain.DomainFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The program's start: sets up the domain layer for this package and starts what is built so far.
 * [started] lists what it started, in order.
 */
class DesktopApplication : Application() {

    /**
     * A copy-on-write list, so entries that the factory's callback adds from other threads, or
     * while a reader iterates, are kept intact.
     */
    val started: MutableList<String> = CopyOnWriteArrayList()

    /** The one [DomainFactory]: how the host side and the tests reach the repositories, managers and engines. */
    lateinit var domainFactory: DomainFactory
        private set

    /** [DomainFactory.onStartApp], running on the application's scope. */
    lateinit var startJob: Job
        private set

    override fun onCreate() {
        super.onCreate()
        // The package is registered before the temp directory and the factory are set up.
        com.brivirix.hd3.domain.init(packageName)
        started += "domain for $packageName"
        TempDirectory.setTempDirectory(this)
        started += "MIME body spool in ${TempDirectory.getTempDirectory()}"
        // The lambda lets the factory add its own start-up steps to started.
        domainFactory = DomainFactoryImpl(this) { started += it }
        started += "domain factory"
        // Start-up runs asynchronously on appScope, so onCreate returns at once. Code that needs
        // start-up finished, such as the tests, joins startJob.
        startJob = domainFactory.appStateManager.appScope.launch { domainFactory.onStartApp() }
    }
}
