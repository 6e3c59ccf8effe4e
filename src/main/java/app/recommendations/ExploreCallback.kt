/*
 * Ignores its argument and opens Explore through the presenter's view, when one is present.
 */
package app.recommendations

import app.callback.Callback

class ExploreCallback(private val presenter: RecommendationsPresenter) : Callback<Void?> {

    override fun accept(model: Void?) {
        presenter.view?.openExplore()
    }

}
