/*
 * Handles a tap on a recommended game in three steps. It asks the view to open the store dialog
 * for the game's platformAppId. It logs a select-content analytics event tagged with the screen
 * and the recommendation group's category. It queues one-time background work carrying the game id
 * and a click interaction timestamped now.
 */
package app.recommendations

import app.api.AnalyticsApi
import app.callback.Callback
import app.model.event.ClickEvent
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.RecommendationGroupModel
import com.belvania.data.model.app.UserGameInteractionModel
import com.belvania.firebase.service.worker.tasks.UserGameInteractionWorker

class GameInteractionCallback(
        private val presenter: RecommendationsPresenter,
        private val group: RecommendationGroupModel
) : Callback<GameModel> {

    override fun accept(item: GameModel) {
        val screen = AnalyticsApi.ScreenName.RECOMMENDATIONS
        // The dialog gets a GameClickListener2 bound to this game; nothing is shown when the
        // presenter has no view.
        presenter.view?.showStoreDialog(item.platformAppId, GameClickListener2(presenter, item))

        // Track select content event
        val map = item.toAnalyticsMap()
        // These keys are written into the game's own analytics map, so they replace any keys of
        // the same name from toAnalyticsMap.
        map[AnalyticsApi.AnalyticsParam.CONTENT_TYPE.value] = AnalyticsApi.GameAction.GAME_CLICK.value
        map[AnalyticsApi.AnalyticsParam.SCREEN.value] = screen.value
        map[AnalyticsApi.AnalyticsParam.RECOMMENDATION_GROUP.value] = group.category
        // The event is tracked and the work is queued even when no view was attached to show the
        // dialog.
        presenter.analyticsAPI.trackEventWithParams(AnalyticsApi.AnalyticsEvent.SELECT_CONTENT, map)

        // Create Interaction data model
        val interaction = UserGameInteractionModel(
                System.currentTimeMillis(), null, null, null,
                ClickEvent(
                        System.currentTimeMillis(),
                        screen.value
                ))

        // Track Interaction via work manager
        presenter.workManagerAPI.enqueueOneTime(
                UserGameInteractionWorker::class.java,
                hashMapOf<String, Any?>("gameId" to item.platformAppId)
                        .apply { putAll(interaction.toMap()) }
        )
    }
}
