/*
 * Answers package questions through the context's PackageManager and keeps a generated device id
 * in preferences.
 */
package app.api2

import android.content.Context
import android.content.pm.PackageManager
import app.api.AppInfoProvider
import app.api.PrefsApi
import app.config.PreferenceKey
import java.util.UUID

class AppInfoProviderImpl(
    private val context: Context,
    private val prefsAPI: PrefsApi
) : AppInfoProvider {

    override fun getAppLabel(packageName : String) : CharSequence? {
        // A missing package makes getApplicationInfo throw; that is caught and turned into a null
        // label.
        val app = try{
            context.packageManager.getApplicationInfo(packageName,0)
        } catch (e: PackageManager.NameNotFoundException){
            null
        }
        return app?.let {
            context.packageManager.getApplicationLabel(it)
        }
    }

    override fun getDeviceId() : String {
        val key = PreferenceKey.DeviceId
        // Locking on this makes the read-then-write atomic for this instance, so concurrent first
        // calls store one UUID.
        synchronized(this) {
            return prefsAPI.getString(key, null) ?: kotlin.run  {
                val id = UUID.randomUUID().toString()
                prefsAPI.putString(key, id)
                id
            }
        }
    }

    override fun isPackageInstalled(packageName: String): Boolean {
        return try{
            // Only whether getPackageInfo throws matters; its result is discarded.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException){
            false
        }
    }
}
