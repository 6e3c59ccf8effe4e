/*
 * Chooses which launcher game packages the launcher screen lists and drives its loading, content
 * and error states. Offline it uses the package set saved in preferences. Online it fetches the
 * user, keeps the launcher games whose platform app id is installed, and saves that list back.
 * Connectivity results arrive through onResult. The list is guarded by the interned "LOCK"
 * string's monitor, and an atomic flag blocks overlapping loads.
 */
package app.launcher

import android.util.Log
import app.api.AdCallbacks
import app.api.AnalyticsApi
import app.api.AppInfoProvider
import app.api.BackendApi
import app.api.BoolCallback
import app.api.BoolSource
import app.api.PrefsApi
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.scheduler.work.WorkManagerApi
import app.ui.base.BasePresenter
import com.belvania.data.model.app.UserModel
import java.util.concurrent.atomic.AtomicBoolean

class LauncherPresenter(val gamewayApi: BackendApi,
                        val analyticsApi: AnalyticsApi,
                        adsApi: AdCallbacks,
                        val networkConnectionsApi: BoolSource,
                        val prefsApi: PrefsApi,
                        val deviceUtilsApi: AppInfoProvider,
                        val workManagerApi: WorkManagerApi) : BasePresenter<LauncherView>(),
        BoolCallback {

    /**
     * Only a change from disconnected to connected reloads. Because isConnected starts false, the
     * first true result also forces a reload.
     */
    override fun onResult(connected: Boolean) {
        if (!isConnected && connected) {
            view?.hideError()
            loadPackageNames(true)
        }
        isConnected = connected
    }

    private var packageNames: List<String>? = null
    private var isConnected = false
    private val loading = AtomicBoolean(false)
    val packages get() = synchronized("LOCK") {
        packageNames
    }

    /**
     * Throws IllegalStateException before any list is loaded, and IndexOutOfBoundsException for a
     * position past the end.
     */
    fun getPackageName(position: Int) : String {
        packages?.let {
            return it[position]
        } ?: throw IllegalStateException("Getting position of item on null display object")
    }

    /** Loads the installed launcher package names when forced or when none are loaded yet */
    fun loadPackageNames(force : Boolean = false) {
        if (force || packages == null) {
            if (loading.get()) {
                return
            }
            loading.set(true)
            // The saved set is read even when online, but there it only decides whether a spinner
            // is needed; the fetched list replaces it.
            val storedPackages = prefsApi.getStringSet(PreferenceKey.LauncherPackageNames, null)

            // if no stored packages
            view?.setLoading(storedPackages == null)
            // Offline, a saved set becomes the list in the set's iteration order, and with none
            // saved the error view is shown. The loading flag is cleared before returning because
            // no callback will clear it on this path.
            if (!networkConnectionsApi.getValue()) {
                view?.setLoading(false)
                if (storedPackages == null) {
                    view?.showError()
                } else {
                    val packages = storedPackages.toList()
                    synchronized("LOCK") {
                        this.packageNames = packages
                    }
                    view?.showContent()
                }
                loading.set(false)
                return
            } else {
                gamewayApi.fetchUser(object : ErrorCallback<UserModel> {
                    override fun accept(value: UserModel?) {
                        // A null user takes the same error path as a failed request.
                        if (value == null) {
                            onError(NullPointerException("No user found"))
                            return
                        }
                        val packages = ArrayList<String>()
                        value.launcherGames.values.forEach {
                            if (deviceUtilsApi.isPackageInstalled(it.platformAppId)) {
                                packages.add(it.platformAppId)
                            }
                        }

                        synchronized("LOCK") {
                            packageNames = packages
                        }
                        // The list is read back through the locked getter and stored as a set, so
                        // duplicate ids collapse in preferences.
                        this@LauncherPresenter.packages?.let {
                            prefsApi.putStringSet(PreferenceKey.LauncherPackageNames, it.toSet())
                        }
                        view?.setLoading(false)
                        view?.showContent()
                        loading.set(false)
                    }

                    // Clears the spinner and the loading flag but leaves packageNames untouched,
                    // so a list loaded earlier stays available.
                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Unable to get current user", e)
                        view?.setLoading(false)
                        view?.showError()
                        loading.set(false)
                    }

                })
            }
        }
    }



    companion object {
        val TAG = "g"

    }
}
