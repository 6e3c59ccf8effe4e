/*
 * Shows a game-uninstall notification that links to recommendations and is filled with the fetched
 * game's name. Both a found game and a missing one end by calling the consumer with null once, so
 * the waiting caller is released either way.
 */
package app.scheduler.work.callback

import android.util.Log
import app.callback.Consumer
import app.callback.ErrorCallback
import app.navigation.Feature
import com.belvania.andi.R
import com.belvania.data.model.app.GameModel
import com.belvania.firebase.service.worker.tasks.AppsCheckerWorker

class GameUninstallCallback(
        private val worker: AppsCheckerWorker, private val packageName: String, private val callback: Consumer<Void?>
) : ErrorCallback<GameModel> {

    override fun accept(t: GameModel?) {

        if (t == null) {
            onError(NullPointerException("Game not found for package=$packageName"))
        } else {

            val notifTitle = worker.applicationContext.getString(R.string.notif_game_uninstall_title)
            val notifMsg = worker.applicationContext.getString(R.string.notif_game_uninstall_msg)
            // The game name is passed as the format argument to the message string.
            val notifBody = String.format(notifMsg, t.name)

            worker.localNotifAPI.showNotification(notifTitle, notifBody, Feature.RECOMMENDATIONS.toUri(), null)
            callback.accept(null)
        }
    }

    override fun onError(e: Throwable?) {
        Log.e(AppsCheckerWorker::class.java.simpleName, "Game not found for package=$packageName", e)
        callback.accept(null)
    }
}
