/*
 * Handles a tap on an Explore game card: asks the presenter's view, if one is attached, to open
 * the model's platformAppId. It then logs a SELECT_CONTENT event tagged as a Play Store game on
 * the Explore screen.
 */
package app.detail

import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.GameAction
import app.api.AnalyticsApi.ScreenName
import app.callback.Callback
import com.belvania.data.model.app.GameModel

class GameDetailSelector(private val presenter: ExplorePresenter, private val model: GameModel) : Callback<String> {
    override fun accept(item: String) {
        // The item string is not used; the game comes from the constructor's model.
        presenter.view?.openGame(model.platformAppId)

        val params = HashMap<String, String>()
        params[AnalyticsParam.CONTENT_TYPE.value] = GameAction.PLAY_STORE_GAME.value
        params[AnalyticsParam.SCREEN.value] = ScreenName.EXPLORE.value
        presenter.analyticsAPI.trackEventWithParams(
                AnalyticsEvent.SELECT_CONTENT,
                params = params
        )
    }

}
