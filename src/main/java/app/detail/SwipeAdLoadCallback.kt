/*
 * Finishes a game fetch once its banner request answers: a non-null ad becomes one extra card, and
 * the count is reported to the view.
 */
package app.detail

import android.view.View
import app.callback.Consumer
import com.belvania.data.model.app.GameModel
import com.belvania.data.model.app.SwipeAdGameModel

class SwipeAdLoadCallback(
        private val presenter: ExplorePresenter,
        private val games: List<GameModel>
) : Consumer<View> {

    override fun accept(view: View?) {
        if (view == null) {
            // Error
            presenter.updateViewState(!presenter.networkConnectionsAPI.getValue(), games.size)
        } else {
            // Wrap the ad view as a SwipeAdGameModel
            presenter.games.add(SwipeAdGameModel(view))
            // With 15 fetched games, 16 are reported. The error flag is the negated connectivity,
            // so being offline shows the error view.
            presenter.updateViewState(!presenter.networkConnectionsAPI.getValue(), games.size + 1)
        }
    }
}
