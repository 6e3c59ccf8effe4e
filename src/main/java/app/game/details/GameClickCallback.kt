/*
 * Takes the ad request from showInterstitial. If the ad isn't ready, it opens the game now.
 * Otherwise it attaches an AdListener, which later calls finishClick.
 */
package app.game.details

import app.api.Request
import app.callback.Consumer

class GameClickCallback(val presenter: GameDetailsPresenter,
                        val url: String) : Consumer<Request<*>> {

    override fun accept(request: Request<*>) {
        if (!request.isReady()) {
            finishClick(url)
            presenter.setHandlingClick(false)
        } else {
            request.setListener(AdListener(this))
            presenter.view?.showFullScreenAd(request)
        }
    }

    fun finishClick(url: String) {
        presenter.view?.dismissDialog()
        presenter.openGame(url)
        presenter.setHandlingClick(false)
    }

}
