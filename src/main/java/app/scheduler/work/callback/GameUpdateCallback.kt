/*
 * Handles the user-game lookup for a package event and reports a Boolean to the consumer. A null
 * game or any error reports false. For an install, it flags the launcher games as changed,
 * notifies with the app label and reports true. For an uninstall, it removes the package from the
 * stored launcher package set and fetches the game so that GameUninstallCallback can notify; that
 * callback then reports true through ResultSuccessCallback.
 */
package app.scheduler.work.callback

import android.util.Log
import app.callback.Consumer
import app.callback.ErrorCallback
import app.config.PreferenceKey
import app.model.InstallAction
import app.navigation.Feature
import com.belvania.andi.R
import com.belvania.data.model.app.UserGameModel
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker

class GameUpdateCallback(
        private val worker: AppsCheckerWorker, val callback: Consumer<Boolean?>,
        private val data: PackageEventData
)
    : ErrorCallback<UserGameModel> {

    override fun accept(t: UserGameModel?) {

        if (t == null) {
            callback.accept(false)
        } else {

            val packageName = data.packageName
            val packageEvent = data.packageEvent

            // Wraps this callback so that the no-value completion from both notification paths
            // becomes callback.accept(true).
            val onResult = ResultSuccessCallback(this)
            val prefLauncherNames = PreferenceKey.LauncherPackageNames

            Log.w(AppsCheckerWorker::class.java.simpleName, "Game updated packageName=$packageName, packageEvent=$packageEvent")

            when (packageEvent) {

                InstallAction.INSTALL -> {

                    // On the launcher the games have been removed or new ones installed
                    worker.prefsAPI.putBoolean(PreferenceKey.LauncherGamesChanged, true)

                    // Plain notification for install
                    val notifTitle = worker.applicationContext.getString(R.string.new_game_install_title)
                    val notifMsg = worker.applicationContext.getString(R.string.new_game_install_msg)
                    val notifBody = String.format(notifMsg, worker.deviceUtilsAPI.getAppLabel(packageName))

                    worker.localNotifAPI.showNotification(notifTitle, notifBody, Feature.LAUNCHER.toUri(), null)

                    onResult.accept(null)
                }
                InstallAction.UNINSTALL -> {

                    // On the launcher, remove the package from the games list
                    val gamesList = worker.prefsAPI.getStringSet(prefLauncherNames, HashSet()) ?: HashSet()
                    // Copies every other entry into a new set, so the set that was read is not
                    // modified; for example, {a, b, c} with package b is saved as {a, c}.
                    val newList = HashSet<String>()

                    for (game in gamesList) {
                        if (game != packageName) {
                            newList.add(game)
                        }
                    }

                    worker.prefsAPI.putStringSet(prefLauncherNames, newList)

                    // Notify about the uninstalled game
                    worker.gamewayAPI.fetchGame(packageName, false, false,
                            GameUninstallCallback(worker, packageName, onResult))
                }
            }
        }
    }

    override fun onError(e: Throwable?) {

        // Both branches report false; an "App not found" message only skips the error log.
        if (e?.message?.contains("App not found") == true) {
            callback.accept(false)
        } else {
            Log.e(AppsCheckerWorker::class.java.simpleName, "gamewayAPI.onUserGameInteraction error", e)
            callback.accept(false)
        }
    }
}
