/*
 * Tells system apps from user-installed ones in four separate ways, each taking a package name and
 * returning a Boolean: install flags, membership of the system uid, apk location, and a signature
 * match with the android package. The flag and location checks share appInfo, which turns an
 * unknown package into false.
 */
package app.config

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Process

/**
 * Ways of telling a system app from one the user installed. A package that cannot be found
 * counts as no system app.
 */
class SystemAppChecker(context: Context) {

    private val packageManager: PackageManager = context.packageManager

    /** True when the app carries the system or updated-system flag. */
    fun isSystemAppByFlag(packageName: String): Boolean {
        val flags = appInfo(packageName)?.flags ?: return false
        // Infix and binds tighter than !=, and either flag suffices: an updated system app with
        // only FLAG_UPDATED_SYSTEM_APP still gives true.
        return flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
    }

    /** True when the package manager lists the package among those running as the system user. */
    fun isSystemAppByPm(packageName: String): Boolean =
        packageManager.getPackagesForUid(Process.SYSTEM_UID)?.contains(packageName) == true

    /** True when the app's apk was preloaded on a system partition. */
    fun isSystemPreloaded(packageName: String): Boolean {
        val sourceDir = appInfo(packageName)?.sourceDir ?: return false
        // The trailing slash keeps a path such as /systemx/app from matching.
        return listOf("/system/", "/vendor/", "/product/").any { sourceDir.startsWith(it) }
    }

    /** True when the app is signed with the platform's key. */
    fun isSystemSigned(packageName: String): Boolean =
        packageManager.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH

    private fun appInfo(packageName: String): ApplicationInfo? = try {
        packageManager.getApplicationInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
