/*
 * Runs when a launcher row is tapped, for the package bound at construction. If that package is no
 * longer installed, it only asks the presenter to reload package names. Otherwise it starts the
 * game fetch, whose GameLoadCallback logs the selection. It also queues a one-time background
 * record of the click and launches the package.
 */
package app.launcher

import app.api.AnalyticsApi.ScreenName
import app.callback.Callback
import app.model.event.ClickEvent
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker

class LaunchGameAction(
        val presenter: LauncherPresenter,
        val packageName: String
) : Callback<Int> {

    /**
     * The position value is ignored; the package comes from the constructor.
     */
    override fun accept(value: Int) {
        if (!presenter.deviceUtilsApi.isPackageInstalled(packageName)) {
            presenter.loadPackageNames(true)
        } else {
            // This only starts the fetch, so the analytics event may be sent after the launch
            // below.
            presenter.gamewayApi.fetchGame(packageName, false, true, GameLoadCallback(this))

            // Log event
            val event = UserGameInteractionModel(
                    System.currentTimeMillis(),
                    null,
                    null,
                    null,
                    ClickEvent(
                            clickAt = System.currentTimeMillis(),
                            clickPlace = ScreenName.LAUNCHER.value
                    )
            )
            presenter.workManagerApi
                    .enqueueOneTime(
                            UserGameInteractionWorker::class.java,
                            HashMap<String, Any?>()
                                    .apply {
                                        // gameId is put first, so a gameId key inside
                                        // event.toMap() would overwrite it.
                                        put("gameId", packageName)
                                        putAll(event.toMap())
                                    }
                    )

            // Launch the bound package, after the install check and the analytics
            presenter.view?.launchGame(packageName)
        }
    }

}
