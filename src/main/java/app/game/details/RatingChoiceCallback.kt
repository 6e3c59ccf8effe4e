/*
 * Turns a yes or no rating answer into the next prompt: true shows the rate dialog, false the
 * feedback dialog.
 */
package app.game.details

import app.callback.Callback

class RatingChoiceCallback : Callback<Any> {

    private var presenter : GameDetailsPresenter? = null

    constructor(presenter: GameDetailsPresenter) {
        this.presenter = presenter
    }

    override fun accept(value: Any?) {
        if (value as Boolean) {
            presenter?.view?.showRateDialog()
        } else {
            presenter?.view?.showFeedbackDialog()
        }
    }

}
