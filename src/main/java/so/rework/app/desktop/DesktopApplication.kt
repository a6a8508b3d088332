package so.rework.app.desktop

import android.app.Application
import com.brivirix.hd3.data.TempDirectory

/**
 * The program's start: sets up the domain layer for this package and starts what is built so far.
 * [started] lists what it started, in order.
 */
class DesktopApplication : Application() {

    val started = mutableListOf<String>()

    override fun onCreate() {
        super.onCreate()
        com.brivirix.hd3.domain.init(packageName)
        started += "domain for $packageName"
        TempDirectory.setTempDirectory(this)
        started += "MIME body spool in ${TempDirectory.getTempDirectory()}"
    }
}
