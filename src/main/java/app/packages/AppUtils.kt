/*
 * Builds the list of installed apps to show by dropping this app, packages in the exclusion list,
 * and any package that at least one of four system-app checks flags, then reads each remaining
 * package's first install time. getInstalledApps calls getFirstInstallTime once per kept package.
 * launchApp starts a package's launch activity, or opens its store page when it has none. The only
 * state kept is the log tag.
 */
package app.packages

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import app.config.ExcludedPackages
import app.config.SystemAppChecker
import app.navigation.UrlOpener

object AppUtils {
    private val TAG: String = AppUtils::class.java.simpleName

    /**
     *
     * @param context Context
     * @param packageName String
     * @param defValue Long
     * @return Long
     */
    fun getFirstInstallTime(context: Context, packageName: String, defValue: Long): Long {
        // Starts at the fallback so any exception from the lookup, for example a package removed
        // after listing, returns defValue instead of failing.
        var retVal = defValue
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            retVal = packageInfo.firstInstallTime
        } catch (ignore: Exception) {
        }
        return retVal
    }

    /**
     *
     * @param context Context
     * @return List<AppInfo>
     */
    fun getInstalledApps(context: Context): List<AppInfo> {
        val appInfoList: MutableList<AppInfo> = ArrayList()
        val pm = context.packageManager
        val packages =
            pm.getInstalledApplications(PackageManager.GET_META_DATA or PackageManager.GET_SHARED_LIBRARY_FILES)
        val filtered = ArrayList<ApplicationInfo>()
        val systemAppChecker = SystemAppChecker(context)
        for (info in packages) {
            // The calling app and excluded packages are skipped before the more costly system-app
            // checks run.
            if (info.packageName == context.packageName || ExcludedPackages.EXCLUDED_PACKAGES.contains(info.packageName)) {
                continue
            }

            val packageName = requireNotNull(info.packageName) { "Package name cannot be null" }
            val isSystemApp = systemAppChecker.isSystemAppByFlag(packageName)
            val isSystemAppPm = systemAppChecker.isSystemAppByPm(packageName)
            val isSystemAppPreloaded = systemAppChecker.isSystemPreloaded(packageName)
            val isSystemAppSigned = systemAppChecker.isSystemSigned(packageName)
            // Keep only apps that no check reports as a system app
            if (!isSystemApp && !isSystemAppPm && !isSystemAppPreloaded
                && !isSystemAppSigned
            ) {
                filtered.add(info)
            }
        }

        // Each fallback is the current time at that call, so a package whose lookup fails is
        // listed as installed just now.
        for (p in filtered) {
            appInfoList.add(
                AppInfo(
                    packageName = p.packageName,
                    firstInstallTime = getFirstInstallTime(
                        context, p.packageName, System.currentTimeMillis()
                    )
                )
            )
        }
        return appInfoList
    }

    /**
     *
     * @param context Context
     * @param packageName String
     */
    fun launchApp(context: Context, packageName: String) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        // A package with no launcher activity is not started; the error is logged and its store
        // page opens instead.
        if (launchIntent == null) {
            Log.e(TAG, "No launch intent for package=$packageName")
            UrlOpener.openAppStore(context, packageName)
        } else {
            context.startActivity(launchIntent)
        }
    }

}
