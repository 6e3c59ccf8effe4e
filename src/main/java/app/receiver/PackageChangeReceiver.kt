package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import app.api.PrefsApi
import app.api.Refreshable
import app.config.PreferenceKey
import app.di.factory.AppComponent
import app.model.InstallAction
import com.belvania.firebase.App
import com.belvania.firebase.service.AppPackageEventService

/**
 * @see android.content.Intent
 *
 * @see android.content.Intent.ACTION_PACKAGE_ADDED
 * @see android.content.Intent.ACTION_PACKAGE_REMOVED
 * @see android.content.Intent.ACTION_PACKAGE_FULLY_REMOVED
 * @see android.content.Intent.ACTION_PACKAGE_CHANGED
 */
class PackageChangeReceiver(
        private val context: Context,
        private val prefsAPI: PrefsApi
)
    : BroadcastReceiver(), Refreshable {

    /**
     * Log tag taken from the class name.
     */
    private val tag = PackageChangeReceiver::class.java.simpleName

    /**
     * Stops early when the context, intent or data URI is missing. Events about this app's own
     * package are dropped before any action is handled.
     */
    override fun onReceive(context: Context?, intent: Intent?) {

        if (context == null || intent == null || intent.data == null) {
            Log.e(tag, "onReceive context or intent is null")
            return
        }

        // Build the dependency graph from the application's component
        val component = AppComponent.builder()
                .app((context.applicationContext as App).appComponent)
                .build()


        // the package name of the app that changed (it's either installed, removed or updated)
        val packageName: String = intent.data!!.encodedSchemeSpecificPart

        // Ignore self events
        if (packageName == context.packageName) {
            return
        }

        // Added and install actions report INSTALL directly. Removed, fully removed and changed
        // actions of a package that is gone (not updated or changed) go through the launcher-games
        // check first.
        when (intent.action) {

            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_INSTALL -> AppPackageEventService.startPackageEvent(this.context, packageName, InstallAction.INSTALL)

            Intent.ACTION_PACKAGE_REMOVED,
            Intent.ACTION_PACKAGE_FULLY_REMOVED,
            Intent.ACTION_PACKAGE_CHANGED -> if (!component.appInfoProvider.isPackageInstalled(packageName)) onPackageUninstalled(packageName)

            else -> {
                Log.e(tag, "Received triggered by unknown action=${intent.action}", null)
            }
        }
    }

    /**
     * Reports UNINSTALL only for packages held in the stored launcher package-name set. Any other
     * package is only logged.
     */
    fun onPackageUninstalled(packageName: String) {

        // A missing set reads as null, and the comparison with true treats null as not contained.
        val games: Set<String>? = prefsAPI.getStringSet(PreferenceKey.LauncherPackageNames, null)

        if (games?.contains(packageName) == true) {
            AppPackageEventService.startPackageEvent(context, packageName, InstallAction.UNINSTALL)
        } else {
            Log.w(tag, "Uninstalled package is not in the launcher games=$packageName")
        }
    }


    /**
     * Registers this receiver for package added, removed and changed broadcasts.
     */
    override fun refresh() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        filter.addDataScheme("package")
        context.registerReceiver(this, filter)
    }

}
