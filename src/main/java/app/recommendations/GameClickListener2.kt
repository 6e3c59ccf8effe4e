/*
 * Handles a tap on a recommended game. Unless a click is already being handled, it raises the
 * presenter's click flag, shows a dialog, logs a select-content event and asks for an
 * interstitial. The AdLoadCallback passed with that request later finishes the click.
 */
package app.recommendations

import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.GameAction
import app.api.AnalyticsApi.ScreenName
import app.callback.Callback
import com.belvania.data.model.app.GameModel
import java.util.HashMap

internal class GameClickListener2(val presenter: RecommendationsPresenter, val game: GameModel

) : Callback<String> {

    override fun accept(message: String) {
        var isHandlingClick: Boolean
        // The string literal is interned, so this block and the others locking on
        // "isHandlingClick" share one monitor.
        synchronized("isHandlingClick") {
            isHandlingClick = presenter.isClickHandling
        }
        if (!isHandlingClick) {
            synchronized("isHandlingClick") {
                presenter.isClickHandling = true
            }
            presenter.view?.showDialog()
            val launchParams: MutableMap<String, String> = HashMap()
            launchParams[AnalyticsParam.CONTENT_TYPE.value] = GameAction.PLAY_STORE_GAME.value
            launchParams[AnalyticsParam.SCREEN.value] = ScreenName.RECOMMENDATIONS.value
            presenter.analyticsAPI.trackEventWithParams(AnalyticsEvent.SELECT_CONTENT, launchParams)
            presenter.adsAPI.showInterstitial(AdLoadCallback(this))
        }
    }
}
