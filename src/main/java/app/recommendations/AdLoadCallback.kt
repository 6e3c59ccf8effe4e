/*
 * Bridges the interstitial request back to the click flow. accept attaches a PresenterCallback and
 * shows the ad. finishClick, called from that callback, closes the dialog, opens the clicked game
 * and clears the click flag.
 */
package app.recommendations

import app.api.Request
import app.callback.Consumer
import com.belvania.data.model.app.GameModel

internal class AdLoadCallback(val clickListener: GameClickListener2) : Consumer<Request<*>> {
    companion object {
        fun finishClick(adLoadCallback: AdLoadCallback, model: GameModel) {
            val presenter = adLoadCallback.clickListener.presenter
            presenter.view?.dismissDialog()
            presenter.view?.openGame(model.platformAppId)
            synchronized("isHandlingClick") {
                presenter.isClickHandling = false
            }
        }
    }

    override fun accept(request: Request<*>) {
        request.setListener(PresenterCallback(this))
        clickListener.presenter.view?.dismissDialog()
        clickListener.presenter.view?.showFullScreenAd(request)
    }
}
