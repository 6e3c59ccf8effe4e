/*
 * Logs a launcher game selection once the game lookup for LaunchGameAction finishes. Success and
 * failure both end in one SELECT_CONTENT event.
 */
package app.launcher

import android.util.Log
import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.GameAction
import app.api.AnalyticsApi.ScreenName
import app.callback.ErrorCallback
import com.belvania.data.model.app.GameModel

class GameLoadCallback(private val launcherAction: LaunchGameAction) : ErrorCallback<GameModel> {
    override fun accept(model: GameModel) {
        trackSelection(model)
    }

    override fun onError(e: Throwable) {
        Log.e(LauncherPresenter.TAG, "Error getting game=${launcherAction.packageName}")
        trackSelection(null)
    }

    private fun trackSelection(model: GameModel?) {
        // On success the model's analytics map is the base. On failure the map starts empty and
        // only the package name identifies the game. Both paths then get the GAME_CLICK content
        // type and the LAUNCHER screen.
        val map = model?.toAnalyticsMap() ?: HashMap()
        if (model == null) {
            map[AnalyticsParam.GAME_ID.value] = launcherAction.packageName
        }
        map[AnalyticsParam.CONTENT_TYPE.value] = GameAction.GAME_CLICK.value
        map[AnalyticsParam.SCREEN.value] = ScreenName.LAUNCHER.value
        launcherAction.presenter.analyticsApi.trackEventWithParams(AnalyticsEvent.SELECT_CONTENT, map)
    }
}
