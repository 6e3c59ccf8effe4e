/*
 * Handles a tap on a game card. It sends a select-content analytics event marked as a click on the
 * explore screen, then posts a click interaction to the backend, with SwipeGameClickCallback
 * handling the result. Last, it asks the presenter's view to open the store dialog with a
 * GameDetailSelector for the game. The string passed to accept is unused.
 */
package app.detail

import app.api.AnalyticsApi.AnalyticsEvent
import app.api.AnalyticsApi.AnalyticsParam
import app.api.AnalyticsApi.GameAction
import app.api.AnalyticsApi.ScreenName
import app.callback.Callback
import app.model.event.ClickEvent
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.UserGameInteractionModel

class GameClickCallback(
        private val presenter: ExplorePresenter,
        private val game: GameModel
) : Callback<String> {

    override fun accept(item: String) {
        val screen = ScreenName.EXPLORE
        presenter.run {
            val paramMap = game.toAnalyticsMap()
            paramMap[AnalyticsParam.CONTENT_TYPE.value] = GameAction.GAME_CLICK.value
            paramMap[AnalyticsParam.SCREEN.value] = screen.value
            analyticsAPI.trackEventWithParams(AnalyticsEvent.SELECT_CONTENT, paramMap)

            val userGameClickInteraction = UserGameInteractionModel(System.currentTimeMillis(), null, null, null,
                    ClickEvent(System.currentTimeMillis(), screen.value))
            gamewayAPI.postInteraction(game.platformAppId, userGameClickInteraction, SwipeGameClickCallback())

            view?.showStoreDialog(game.platformAppId, GameDetailSelector(presenter, game))
        }
    }
}
