/*
 * Checks which installed packages AppUtils.getInstalledApps keeps, using packages registered in
 * Robolectric's shadow package manager. install builds a PackageInfo whose ApplicationInfo carries
 * the same name plus the given flags and source path. The single test installs four packages and
 * compares the package names that come back, in order.
 */
package app.packages

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUtilsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun install(name: String, flags: Int = 0, sourceDir: String = "/data/app/$name.apk") {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().also {
                it.packageName = name
                it.flags = flags
                it.sourceDir = sourceDir
            }
        })
    }

    @Test
    fun listsInstalledAppsButNotSystemOrExcludedOnes() {
        install("com.example.chess")
        // Each of the next three packages is expected to drop out for a different reason. The
        // first has FLAG_SYSTEM, the second has a source path under /system, and the third keeps
        // the default flags and path, so only its name can exclude it.
        install("com.example.system", flags = ApplicationInfo.FLAG_SYSTEM)
        install("com.example.preloaded", sourceDir = "/system/app/preloaded.apk")
        install("com.whatsapp")

        assertEquals(listOf("com.example.chess"), AppUtils.getInstalledApps(context).map { it.packageName })
    }
}
